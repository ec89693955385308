/*
 * Stores a per-package long in the "app_update_times" preferences file, keyed by package name;
 * reads return 0 when nothing is stored.
 */
package com.qihoo.appstore.downloadshell.apkinfo;

import android.content.Context;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;

public class UpdateTimesStore {
    public static void setUpdateTimes(Context context, String pkgName, final long useTime) {
        SharedPrefsUtils.putValueInFile("app_update_times", AppContextHolder.getContext(), pkgName, useTime);
    }

    public static long getUpdateTimes(Context context, String pkgName) {
        return SharedPrefsUtils.getLong("app_update_times", AppContextHolder.getContext(), pkgName, 0L);
    }

}
