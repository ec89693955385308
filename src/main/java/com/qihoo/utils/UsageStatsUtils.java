/*
 * Finds the package most recently brought to the foreground, using the usage-stats service after
 * confirming the app may read it. getTopPackageName first reads usage events from startTime to now
 * and picks the latest foreground move. Only when that query throws does it fall back to daily
 * usage statistics ordered by last use. It returns null without permission, before API 21, or when
 * no data is found.
 */
package com.qihoo.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class UsageStatsUtils {

    public static boolean hasUsagePermission(Context context) {
        boolean result = false;
        if (context != null && Build.VERSION.SDK_INT >= 21) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Mode 0 is MODE_ALLOWED. Mode 3 is MODE_DEFAULT, where the answer falls back to
                // the manifest permission check, with 0 meaning granted. Any other mode leaves the
                // result false.
                int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
                if (mode == 3) {
                    result = context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == 0;
                } else if (mode == 0) {
                    result = true;
                }
            } catch (Throwable t) {
                // A failure in the check is logged and counts as no permission.
                Logger.warn(UsageStatsUtils.class.getSimpleName(), "usagePermissionCheck", t);
            }
        }
        return result;
    }

    @TargetApi(21)
    public static String getTopPackageName(Context context, long startTime) {
        String topActivity = null;

        if (hasUsagePermission(context)) {
            UsageStatsManager statsManager = (UsageStatsManager) context.getSystemService("usagestats");

            UsageEvents events = null;
            try {
                events = statsManager.queryEvents(startTime, System.currentTimeMillis());
            } catch (Throwable e) {
                if (Logger.isDebugEnabled()) {
                    Logger.error(UsageStatsUtils.class.getName(),
                                 "getTopPackageName", e);
                }
            }
            if (events != null) {
                // Keyed by timestamp, so the last key is the newest foreground event; a later
                // event with the same timestamp replaces the earlier one.
                SortedMap<Long, UsageEvents.Event> sortEvents = new TreeMap<Long, UsageEvents.Event>();
                while (events.hasNextEvent()) {
                    // getNextEvent fills the event in place, so each one read gets its own object.
                    UsageEvents.Event event = new UsageEvents.Event();
                    if (events.getNextEvent(event) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        sortEvents.put(event.getTimeStamp(), event);
                    }
                }

                // A successful query with no foreground events returns null without trying the
                // daily statistics.
                if (!sortEvents.isEmpty()) {
                    topActivity = sortEvents.get(sortEvents.lastKey()).getPackageName();
                }

                sortEvents.clear();
            } else {
                // Reached only when queryEvents threw, leaving events null.
                List<UsageStats> usages = null;
                try {
                    usages = statsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, System.currentTimeMillis());
                } catch (Throwable e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.error(UsageStatsUtils.class.getName(), "getTopPackageName", e);
                    }
                }
                if (usages != null) {
                    SortedMap<Long, UsageStats> sortUsages = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : usages) {
                        // Packages sharing a last-used time overwrite each other, so the one
                        // listed later is kept.
                        sortUsages.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                    if (!sortUsages.isEmpty()) {
                        topActivity = sortUsages.get(sortUsages.lastKey()).getPackageName();
                    }

                    sortUsages.clear();
                }
            }
        }

        return topActivity;
    }
}
