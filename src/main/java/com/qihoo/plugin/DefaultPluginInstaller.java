package com.qihoo.plugin;

/**
 * A PluginInstaller that installs only when shouldInstall() allows it.
 */
public abstract class DefaultPluginInstaller extends PluginInstaller {

    public abstract boolean shouldInstall();

    @Override
    public boolean install(String name, String apk) {
        return shouldInstall() && super.install(name, apk);
    }
}
