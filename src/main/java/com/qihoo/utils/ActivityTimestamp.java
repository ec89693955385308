/*
 * Keeps one shared instance whose recordTime stores the current wall-clock time in a static field,
 * ignoring its context argument.
 */
package com.qihoo.utils;

import android.content.Context;

public class ActivityTimestamp {
    private static ActivityTimestamp instance = new ActivityTimestamp();
    private static long lastTimeMillis = 0L;

    public static ActivityTimestamp getInstance() {
        return instance;
    }

    public void recordTime(Context context) {
        lastTimeMillis = System.currentTimeMillis();
    }
}
