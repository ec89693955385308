/*
 * Wraps android.util.Log so every message goes out under one fixed tag, and only while a
 * process-wide switch is on. The switch starts true and init replaces it. Each level method then
 * reads the switch again on every call.
 */
package com.qihoo.answer.sdk.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Title: AnswerLogUtils
 * Description: Simple log util
 */
public class AnswerLogUtils
{
    public static final String TAG = "ANSWER_SDK_LOG";

    /**
     * Held in an AtomicBoolean so that a value set by init on one thread is seen by logging calls
     * on any other thread.
     */
    private static AtomicBoolean isTest = new AtomicBoolean(true);

    public static void init(boolean is) {
        isTest.set(is);
    }

    public static void d(String d) {
        if (getIsTest()) {
            Log.d(TAG, d);
        }
    }

    public static void i(String i) {
        if (getIsTest()) {
            Log.i(TAG, i);
        }
    }

    public static void e(String e) {
        if (getIsTest()) {
            Log.e(TAG, e);
        }

    }

    public static void w(String w) {
        if (getIsTest()) {
            Log.w(TAG, w);
        }

    }

    public static void v(String v) {
        if (getIsTest()) {
            Log.v(TAG, v);
        }
    }

    private static boolean getIsTest() {
        return isTest.get();
    }

}
