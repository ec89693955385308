package com.qihoo.utils.compat;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.qihoo.utils.compat.callback.PackageStatsCallbacks;

import java.lang.reflect.Method;

/** Package sizes through the hidden PackageManager.getPackageSizeInfo. */
public class PackageStatsQuery {

    /** The observer gets the stats, or (null, false) at once when the hidden call is unavailable. */
    public static void query(PackageManager pm, String pkg, final PackageStatsCallbacks.PackageStatsObserver observer) {
        try {
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(pm, pkg, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    observer.onResult(stats, succeeded);
                }
            });
        } catch (Throwable e) {
            observer.onResult(null, false);
        }
    }
}
