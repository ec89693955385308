package com.qihoo.download.base;

import com.qihoo.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The keys kept in QHDownloadResInfo.extraMap, each with its default value. The default also
 * gives the key's type, so values read back from the "extra" JSON column get the same boxed type
 * they were stored with (a JSON number becomes an Integer or a Long as the default says).
 */
public class ExtraConfigManager {
    private static final ExtraConfigManager instance = new ExtraConfigManager();

    public static ExtraConfigManager getInstance() {
        return instance;
    }

    public static class ExtraConfig {
        public final Object value;

        ExtraConfig(Object value) {
            this.value = value;
        }
    }

    public final Map<String, ExtraConfig> defaults = new HashMap<String, ExtraConfig>();

    private ExtraConfigManager() {
        add("diffUrl", "");
        add("serverId", "");
        add("apklabelName", "");
        add("wifiAutoDownload", "");
        add("wifiAutoDownloadType", "");
        add("oepn_extra", "");
        add("deep_link", "");
        add("pmpString", "");
        add("pmpAdvHash", "");
        add("logoUrl_160", "");
        add("app_asin", "");
        add("installlog", "");
        add("apkType", 0);
        add("apkType2", 0);
        add("apkDataFlag", 0);
        add("processingBeforInstall", 0);
        add("canUpdate", 0);
        add("recentlyOpenOrCommonSoft", 0);
        add("need_open", 0);
        add("need_oepn_status", 0);
        add("isPmpAd", 0);
        add("showTime", 0);
        add("noGift", 0);
        add("privilegeGift", 0);
        add("pauseddByUser", -1);
        add("installStatus", 0);
        add("ReservationInfoIsCount", 0);
        add("ReservationInfoIsReserve", 0);
        add("ReservationInfoIsZeroFlowShow", 0);
        add("ReservationInfoDownloadFromPush", false);
        add("isUnZipSuc", false);
        add("checkMd5InUrl", true);
        add("startInstallTime", 0L);
        add("wholeApkSize", 0L);
    }

    private void add(String key, Object value) {
        defaults.put(key, new ExtraConfig(value));
    }

    /**
     * Puts every key of the JSON text into map, typed by the key's default. Malformed text is
     * logged and leaves map as it was.
     */
    public void fromJson(String json, Map<String, Object> map) {
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value == JSONObject.NULL) {
                    continue;
                }
                ExtraConfig config = defaults.get(key);
                if (config != null && value instanceof Number && !(config.value instanceof String)) {
                    if (config.value instanceof Long) {
                        value = ((Number) value).longValue();
                    } else if (config.value instanceof Integer) {
                        value = ((Number) value).intValue();
                    }
                } else if (config != null && config.value instanceof String) {
                    value = String.valueOf(value);
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            Logger.error("ExtraConfigManager", "fromJson " + e.toString());
        }
    }

    /**
     * An empty map gives "".
     */
    public String toJson(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        return new JSONObject(map).toString();
    }
}
