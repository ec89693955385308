/*
 * Holds the server's description of one plugin and fills it from a JSON response.
 */
package com.qihoo.plugin;

import android.text.TextUtils;

import com.qihoo.utils.Logger;

import org.json.JSONObject;

public class PluginConfig {

    public String pluginName;
    public long size;
    public String verCode;
    public String verName;
    public String cdnUrl;
    public String sigMd5;
    public String md5;
    public boolean msPlugin;

    public PluginConfig(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * Returns true only when pluginName is non-empty, status is "ok", cdn_url is non-empty and
     * verifySignature accepts sig_md5. For pluginName "p", the response
     * {"status":"ok","data":{"p":{"cdn_url":"u","ms_plugin":1}}} gives true with msPlugin set.
     * Without a "p" entry the fields keep their earlier values, so a fresh object ends with an
     * empty cdnUrl and returns false.
     */
    public boolean parse(JSONObject response) {
        if (TextUtils.isEmpty(pluginName) || response == null || !"ok"
                .equals(response.optString("status"))) {
            return false;
        }
        JSONObject data = response.optJSONObject("data");
        JSONObject pluginJson = data == null ? null : data.optJSONObject(pluginName);
        if (data != null && pluginJson != null) {
            size = pluginJson.optLong("size");
            verCode = pluginJson.optString("ver_code");
            verName = pluginJson.optString("ver_name");
            cdnUrl = pluginJson.optString("cdn_url");
            sigMd5 = pluginJson.optString("sig_md5");
            md5 = pluginJson.optString("md5");
            msPlugin = pluginJson.optInt("ms_plugin") == 1;
        }
        boolean validSignature = PluginPrefs.getInstance().verifySignature(sigMd5);
        if (!validSignature && Logger.isDebug()) {
            Logger.debug("PluginInfo",
                    String.format("%s signature illegal", pluginName));
        }

        if (TextUtils.isEmpty(cdnUrl) || !validSignature) {
            return false;
        }
        return true;
    }
}
