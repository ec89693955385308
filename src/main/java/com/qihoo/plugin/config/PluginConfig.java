/*
 * Holds the version of each bundled plugin, read from the asset properties file "plugin/conf"
 * where each key is a plugin name and each value is its version. loadConfig() must run before
 * getPluginVersion(), because it is what creates the map.
 */
package com.qihoo.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.utils.ChannelInfo;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PluginConfig {
    private static Map<String, Integer> versionMap;

    /**
     * Returns -1 for an empty name or a plugin that is not in the file.
     */
    public static int getPluginVersion(String pluginName) {
        if (!TextUtils.isEmpty(pluginName)) {
            Object obj = versionMap.get(pluginName);
            if (obj != null && obj instanceof Integer) {
                return (Integer) obj;
            }
        }
        return -1;
    }

    /**
     * Replaces the map on every call, so reloading drops plugins that are no longer in the file.
     */
    public static void loadConfig(Context context) {
        versionMap = new HashMap<>();
        Properties prop = loadProperties(context, "plugin/conf");
        if (prop != null) {
            Set<String> keys = prop.stringPropertyNames();
            if (keys != null && keys.size() > 0) {
                for (String name : keys) {
                    if (!TextUtils.isEmpty(name)) {
                        putVersion(prop, name, versionMap);
                    }
                }
            }
        } 
    }

    /**
     * A value such as "7" is stored as 7; "0", negative values or text that does not parse
     * (defaulting to -1) are left out.
     */
    private static void putVersion(Properties prop, String name, Map<String, Integer> map) {
        int version = ListUtils.parseInt(prop.getProperty(name), -1);
        if (version > 0) {
            map.put(name, version);
        }
    }

    /**
     * Any exception or Error while opening or parsing is logged in debug builds and yields an
     * empty Properties, so the caller gets an empty map instead of a failure.
     */
    private static Properties loadProperties(Context ctx, String filename) {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = ctx.getResources().getAssets().open(filename);
            prop.load(in);
        } catch (Exception | Error e) {
            if (Logger.isDebug()) {
                Logger.error(ChannelInfo.class.getSimpleName(), "getProperties", e);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (IOException ignored) {
                }
            }
        }
        return prop;
    }
}
