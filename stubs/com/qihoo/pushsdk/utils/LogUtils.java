/*
 * Stand-in for the 360 push SDK (log helper), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
