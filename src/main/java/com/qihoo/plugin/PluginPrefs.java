/*
 * Keeps per-plugin settings in a shared-preferences file through a singleton created on first use.
 */
package com.qihoo.plugin;

import android.content.SharedPreferences;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;

public class PluginPrefs {

    public static String[] pluginNames = new String[]{
            "com.qihoo360.huajiao.answer"
    };

    private PluginPrefs() {

    }

    /**
     * 声明一个静态内部类
     */
    private static class InstanceHolder {
        private static final PluginPrefs INSTANCE = new PluginPrefs();
    }

    /**
     * 获得操作类对象
     *
     * @return
     */
    public static PluginPrefs getInstance() {

        return InstanceHolder.INSTANCE;
    }

    public int getLastExtracted(String plugin) {
        // Returns -1 when no version has been stored for this plugin.
        return SharedPrefsUtils.getInt("msplugin_zhushou", AppContextHolder.getContext(), "last_dex_extracted_" + plugin, -1);
    }

    public void setLastExtracted(String name, int version) {
        SharedPreferences.Editor editor = SharedPrefsUtils.edit2("msplugin_zhushou", AppContextHolder.getContext());
        editor.putInt("last_dex_extracted_" + name, version);
        // commit writes synchronously, so the value is stored when the method returns.
        editor.commit();
    }

    public boolean verifySignature(String sigMD5) {
        // Accepts every signature, so PluginConfig.parse never fails on this check.
        return true;
    }
}
