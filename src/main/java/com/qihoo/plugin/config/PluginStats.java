/*
 * Sends a plugin_install statistics event whose action, package name and plugin version are placed
 * under the keys action, packagename and pvc.
 */
package com.qihoo.plugin.config;

import com.qihoo.appstore.stat.StatHelper;

import java.util.HashMap;

public class PluginStats {

    public static void reportInstall(String type, String packageName, String pluginVersion) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action",type);
        map.put("packagename",packageName);
        map.put("pvc",String.valueOf(pluginVersion));
        StatHelper.reportEvent("plugin_install ",map);
    }
}
