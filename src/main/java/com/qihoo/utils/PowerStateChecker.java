/*
 * Decides whether the battery allows work to go ahead by reading the sticky battery-changed
 * broadcast through the application context. Levels above 30 pass and levels of 20 or below fail.
 * Charging status is checked only between those bands. An exception or a missing broadcast sets
 * the level to 0, which fails.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerStateChecker {
    public static boolean checkPowerState(final String logTag) {
        boolean result = false;
        boolean isCharging = false;
        final int level = getBatteryLevel(AppContextHolder.getContext());
        // Above 30% is always fine; 21-30% only while charging.
        if (level > 30) {
            result = true;
        } else if (level <= 20) {
            result = false;
        } else {
            // Example: at level 25 while discharging, the result stays false; in the other bands
            // isCharging is logged as false without being checked.
            isCharging = isCharging(AppContextHolder.getContext());
            if (isCharging) {
                result = true;
            }
        }

        if (Logger.isDebug())
            Logger.debug(logTag, "isPowerStateOK.result = " + result + ", level = " + level
                    + ", isCharging = " + isCharging);
        return result;
    }

    public static boolean isCharging(Context context) {
        boolean isCharging = false;
        try {
            // A null receiver registers nothing and returns the last sticky battery broadcast, or
            // null if there is none.
            final Intent filter = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // A full or unknown status counts as not charging, and so does a missing extra, which
            // defaults to 0.
            isCharging = filter != null && filter.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCharging;
    }

    private static int getBatteryLevel(Context context) {
        int level = 0;
        try {
            Intent batteryInfoIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfoIntent != null) {
                level = BatteryPercentCalc.calcPercent(batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                        batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }
}
