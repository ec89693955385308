/*
 * Reports the process's activity count, taking the size of activityRefs when set, otherwise of
 * activityMap, and passes the figure to c.a before returning it.
 */
package com.qihoo360.loader2.activities;

import android.app.Activity;

import com.qihoo360.replugin.c.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public final class ActivityCounter {

    public static final int countActivities() {
        // Stays -1 when neither holder is set.
        int sumActivities = -1;
        if (activityRefs != null) {
            sumActivities = activityRefs.size();
        } else if (activityMap != null) {
            sumActivities = activityMap.size();
        }
        c.a("ws000", "process sumActivities = " + sumActivities);
        return sumActivities;
    }

    private static Map<?, ?> activityMap;

    private static ArrayList<WeakReference<Activity>> activityRefs;
}
