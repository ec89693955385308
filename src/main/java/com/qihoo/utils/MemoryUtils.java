package com.qihoo.utils;

import android.app.ActivityManager;
import android.content.Context;

/** Device memory in bytes, from ActivityManager. */
public class MemoryUtils {

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    public static long getTotalMemory() {
        return memoryInfo().totalMem;
    }

    public static long getAvailableMemory() {
        return memoryInfo().availMem;
    }
}
