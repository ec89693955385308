/*
 * Turns an asynchronous package-size query into a blocking call. The calling thread arms a
 * BlockingFlag, starts PackageStatsQuery.query, and waits until the observer callback releases the
 * flag. The result is handed over through an AtomicReference.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.pm.PackageStats;

import com.qihoo.utils.compat.callback.PackageStatsCallbacks;

import java.util.concurrent.atomic.AtomicReference;

public class PackageStatsHelper {
    public static PackageStats queryPackageStats(Context context, String pkg) {
        final BlockingFlag flag = new BlockingFlag();
        final AtomicReference<PackageStats> result = new AtomicReference<>();
        // The flag is armed before the query starts, so a callback that arrives immediately still
        // finds it ready to release.
        flag.block();
        try {
            com.qihoo.utils.compat.PackageStatsQuery.query(context.getPackageManager(), pkg, new PackageStatsCallbacks.PackageStatsObserver() {
                @Override
                public void onResult(PackageStats stats, boolean success) {
                    // Stats are stored only on success, but the flag is released on every path, so
                    // the waiting thread resumes either way.
                    if (success) {
                        try {
                            result.set(stats);
                        } catch (Throwable th) {
                            flag.release();
                            throw th;
                        }
                    }
                    flag.release();
                }
            });
            flag.awaitRelease();
        } catch (Throwable e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
        // Returns null when the callback reports failure or the query throws.
        return (PackageStats) result.get();
    }
}
