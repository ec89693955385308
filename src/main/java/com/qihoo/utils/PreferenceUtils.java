package com.qihoo.utils;

import android.content.Context;

public class PreferenceUtils {

    public static void setValue(Context context, String key, Object value) {
        SharedPrefsUtils.putValueForContext(context, key, value);
    }
}
