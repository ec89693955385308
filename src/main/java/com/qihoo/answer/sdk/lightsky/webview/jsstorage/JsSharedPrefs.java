/*
 * Stores and reads string values for web page scripts in one shared-preferences file, prefixing
 * every key so these entries stay apart from other keys in that file.
 */
package com.qihoo.answer.sdk.lightsky.webview.jsstorage;

import android.content.Context;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;

public class JsSharedPrefs {
    private final static String SHARE_PREF_NAME = "JsSharePref";
    private final static String SHARE_PREF_KEY_PREFIX = SHARE_PREF_NAME + "_";

    /**
     * The key "token" is stored as "JsSharePref_token" in the file "JsSharePref", using the
     * application context from AppContextHolder.
     */
    public static void putString(String key, String value) {
        put(SHARE_PREF_NAME, AppContextHolder.getContext(), SHARE_PREF_KEY_PREFIX + key ,value);
    }

    public static String getString(String key, String defValue) {
        // The cast to String throws ClassCastException if a non-string value was stored under the
        // same prefixed key.
        return (String)get(SHARE_PREF_NAME, AppContextHolder.getContext(), SHARE_PREF_KEY_PREFIX + key, defValue);
    }

    private static void put(String prefName, Context context, String key,
                            Object value) {
        SharedPrefsUtils.putValueInFile(prefName, context, key, value);
    }

    private static Object get(String prefName, Context context, String key,
                              Object defaultObject) {
        return SharedPrefsUtils.getValueInFile(prefName, context, key, defaultObject);
    }
}
