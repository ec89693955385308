/*
 * Stores, in the shared-preferences file msplugin_zhushou, when plugins were last checked for
 * updates in the background and how often to check. The interval defaults to 6 × 60 × 60 × 1000 =
 * 21,600,000 ms.
 */
package com.qihoo.plugin.update;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;

public class PluginUpdatePrefs {

    /**
     * Returns 0 when no check has been recorded.
     */
    public static long getLastCheckTime() {
        return SharedPrefsUtils.getLong("msplugin_zhushou", AppContextHolder.getContext(), "LAST_BACKGROUND_CHECK_PLUGIN_UPDATE", 0);
    }
    
    public static void setLastCheckTime(long time) {
        SharedPrefsUtils.putLong("msplugin_zhushou", AppContextHolder.getContext(), "LAST_BACKGROUND_CHECK_PLUGIN_UPDATE", time);
    }
    
    public static long getCheckInterval() {
        return SharedPrefsUtils.getLong("msplugin_zhushou", AppContextHolder.getContext(), "BACKGROUND_CHECK_PLUGIN_UPDATE_INTERVAL", 6 * 60 * 60 * 1000);
    }
}
