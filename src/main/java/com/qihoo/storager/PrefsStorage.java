package com.qihoo.storager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference files shared by all processes of the app.
 */
public class PrefsStorage {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return MultiprocessSharedPreferences.getSharedPreferences(context, name, mode);
    }
}
