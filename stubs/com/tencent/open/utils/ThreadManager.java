/*
 * Stand-in for the QQ SDK (com.tencent.open.utils.ThreadManager): its handler on the main thread.
 * See com.tencent.tauth.Tencent.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
