/*
 * Decides whether a back press passes, using a shared two-second window for repeated calls.
 * interceptBack acts only when the application package equals one hard-coded name and the top task
 * holds a single activity. In that case a press outside the window shows a toast and returns
 * false, and a press within two seconds of the previous one returns true.
 */
package com.qihoo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.qihoo.answer.sdk.ResourceIds;

import java.util.List;

public class ForegroundGuard {

    /**
     * Shared by all callers and not synchronized; 0 means no call yet.
     */
    private static long lastCallTime = 0;
    /**
     * 短时间重复调用屏蔽掉
     *
     * @return true-重复调用
     */
    public static boolean isRapidCall() {
        boolean ret = false;
        if (lastCallTime != 0) {
            final long cur = System.currentTimeMillis();
            long delt = cur - lastCallTime;
            if (delt <= 2000) {
                ret = true;
            }
        }

        // Updated on every call, so the window runs from the latest press: presses at 0 s, 1.5 s
        // and 3 s give false, true, true.
        lastCallTime = System.currentTimeMillis();
        return ret;
    }

    public static boolean interceptBack(final Context ctx) {
        if (ctx != null) {
            final Context appCtx = ctx.getApplicationContext();
            if ("com.huajiao.million".equals(appCtx.getPackageName())) {
                ActivityManager activityManager = (ActivityManager)appCtx.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    // getRunningTasks(1) asks only for the top task.
                    List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
                    if (list != null && !list.isEmpty() ) {
                        ActivityManager.RunningTaskInfo rti = list.get(0);
                        if (rti.numActivities == 1) {
                            if (!isRapidCall()) {
                                //连续按退出提示
                                ToastUtils.show(appCtx, appCtx.getString(ResourceIds.StringIds.back_support_string), Toast.LENGTH_SHORT);
                                return false;
                            }
                        }
                    }
                }

            }
        }
        return true;
    }

}
