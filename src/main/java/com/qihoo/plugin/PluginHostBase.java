package com.qihoo.plugin;

/**
 * Shared part of the plugin hosts: the checks the launch and install tasks ask of every host.
 */
public abstract class PluginHostBase implements PluginTask.PluginHost {

    @Override
    public boolean getVerifyStatus() {
        return true;
    }

    @Override
    public boolean isReloadCancelled() {
        return false;
    }

    @Override
    public boolean verifySignature(String md5) {
        return PluginPrefs.getInstance().verifySignature(md5);
    }

    @Override
    public boolean isLoaded(String pluginName) {
        return isInstalled(pluginName);
    }

    @Override
    public boolean isUpdating() {
        return false;
    }

    /**
     * True when the launch should show no loading dialog.
     */
    @Override
    public boolean onCancel() {
        return false;
    }
}
