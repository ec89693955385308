/*
 * Stand-in for the plugin framework's (RePlugin) installed-plugin record: the name and version
 * read from the plugin APK, its file, and the newer APK waiting while the old one is running.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final int version;
    private final String path;
    private PluginInfo pendingUpdate;

    public PluginInfo(String name, int version, String path) {
        this.name = name;
        this.version = version;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public boolean isNeedUpdate() {
        return pendingUpdate != null;
    }

    public PluginInfo getPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(PluginInfo pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + name + ", v" + version + ", " + path + "}";
    }
}
