/*
 * Decides which plain-HTTP request URLs get checked, reading its settings from the
 * antihijack_config preferences file. init runs the loaders once per instance: first the HTTPS
 * flag and whitelist, then the config version and key, then the check-URL set, and finally it
 * removes old keys through AppstoreSharePref. shouldCheckUrl then matches a URL against checkUrls
 * by substring.
 */
package com.qihoo.appstore.volley.hijack;

import android.text.TextUtils;

import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.NetUrlUtils;
import com.qihoo.utils.SharedPrefsUtils;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 防劫持配置
 */
public class AntiHijackConfig {
    
    /**
     * These built-in path fragments are added to checkUrls after any stored ones. They are matched
     * as substrings, so an entry without a leading slash can match anywhere in the URL.
     */
    public static final String[] checkPaths = new String[] {
            "/appstore/getisupdate",
            "/inew/getrecomendapps",
            "/appstore/getrecomendappsbytype",
            "iservice/pluginStatus",
            "channel/getPlugInfoByPnames",
            "/Cloud/getSoConf"
    };

    /**
     * This is the version that goes with the built-in key; only a stored version above it makes
     * loadConfigVersion read a stored key.
     */
    private final int defaultVersion = 1;
    
    public int configVersion;
    public String publicKey;
    private boolean initialized = false;
    private boolean webviewUseHttps = false;
    private final HashSet<String> whitelist = new HashSet<String>();
    private final HashSet<String> checkUrls = new HashSet<String>();

    private final String[] defaultWhitelist = new String[] {
        "/html/onlinegame/"
    };
    
    /**
     * The initialized flag makes repeat calls do nothing. loadConfigVersion and loadCheckUrls are
     * public, though, and loadCheckUrls only adds to checkUrls, so calling it again directly keeps
     * the earlier entries.
     */
    public void init() {
        if (!initialized) {
            loadWhitelist();
            loadConfigVersion();
            loadCheckUrls();
            clearLegacyKeys();
            initialized = true;
        }
    }

    /**
     * 清除不再使用的旧配置项
     */
    private void clearLegacyKeys(){
        // These key names are removed through AppstoreSharePref, while the getters below read the
        // same names from the antihijack_config file through SharedPrefsUtils.
        AppstoreSharePref.removeKey("update_check_urls");
        AppstoreSharePref.removeKey("update_check_urls_version");
        AppstoreSharePref.removeKey("update_check_key_content");
        AppstoreSharePref.removeKey("webview_use_https");
        AppstoreSharePref.removeKey("webview_antihijack_regex");
        AppstoreSharePref.removeKey("support_gzip_domain");
    }
    
    private void loadWhitelist() {
        // Passes true as the default for the HTTPS flag.
        webviewUseHttps = getWebviewUseHttps(true);
        Collections.addAll(whitelist, defaultWhitelist);
    }
    
    /**
     * Starts from the built-in key at version 1 and switches to the stored key only when the
     * stored version is above 1. If that stored key is empty, both values fall back: a stored
     * version of 3 with no key ends as version 1 with the built-in key.
     */
    public void loadConfigVersion() {
        configVersion = getCheckUrlsVersion(defaultVersion);
        publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAsagQrTRKMG6y896gomvvsU0v " +
                     "yCvzmCXRUzB62vNofwVGmwaKmZP8icUeHTKQXaDZa+gln7jxtvQdVVRQzNXeYhwR " +
                     "woZQpTMIcEoAP2zesLJmNRMjj6spqXpieL6bRG6CnpM0PgqTIBisZtNnI/VU+v6I " +
                     "ArrNy9w4oYUfEIa5rwIDAQAB";
        if (configVersion > defaultVersion) {
            publicKey = getCheckKeyContent("");
            if (TextUtils.isEmpty(publicKey)) {
                configVersion = defaultVersion;
                publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAsagQrTRKMG6y896gomvvsU0v " +
                             "yCvzmCXRUzB62vNofwVGmwaKmZP8icUeHTKQXaDZa+gln7jxtvQdVVRQzNXeYhwR " +
                             "woZQpTMIcEoAP2zesLJmNRMjj6spqXpieL6bRG6CnpM0PgqTIBisZtNnI/VU+v6I " +
                             "ArrNy9w4oYUfEIa5rwIDAQAB";
            }
        }
    }
    
    /**
     * The stored value is a JSON array of strings; entries are lowercased and empty ones are
     * skipped, so '["/Foo/Bar",""]' adds "/foo/bar". A parse failure is only printed, leaving just
     * the built-in paths.
     */
    public void loadCheckUrls() {
        String urls = getCheckUrls("");
        if (!TextUtils.isEmpty(urls)) {
            JSONArray jsu = null;
            try {
                jsu = new JSONArray(urls);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsu != null) {
                int len = jsu.length();
                for (int i = 0; i < len; i++) {
                    String url = jsu.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        checkUrls.add(url.toLowerCase());
                    }
                }
            }
        }

        // Add default check paths
        for (String path : checkPaths) {
            checkUrls.add(path.toLowerCase());
        }
    }
    
    public boolean shouldCheckUrl(String url) {
        if (!NetUrlUtils.isSupportedDevice()) {
            return false;
        }

        url = url.toLowerCase();
        if (url.startsWith("https://")) {
            return false;
        }
        for (String checkUrl : checkUrls) {
            if (url.contains(checkUrl)) {
                return true;
            }
        }
        return false;
    }
        
    public static String getCheckUrls(String defaultVaule){
        return SharedPrefsUtils.getString("antihijack_config",
                AppContextHolder.getContext(),
                "update_check_urls",
                defaultVaule);
    }
    
    public static int getCheckUrlsVersion(int defaultVersion){
        return SharedPrefsUtils.getInt("antihijack_config",
                AppContextHolder.getContext(),
                "update_check_urls_version",
                defaultVersion);
    }
    
    public static String getCheckKeyContent(String defaultValue) {
        return SharedPrefsUtils.getString("antihijack_config",
                AppContextHolder.getContext(),
                "update_check_key_content",
                defaultValue);
    }
    
    public static String getGzipDomains(String defaultValue){
        return SharedPrefsUtils.getString("antihijack_config",
                AppContextHolder.getContext(),
                "support_gzip_domain",
                defaultValue);
    }
    
    public static boolean getWebviewUseHttps(boolean defaultValue){
        return (Boolean) SharedPrefsUtils.getValueInFile("antihijack_config",
                AppContextHolder.getContext(),
                "webview_use_https",
                defaultValue);
    }
}
