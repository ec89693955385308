/*
 * Keeps one process-wide Context: setContext stores it under the class lock, and getContext falls
 * back to AppContextProvider.provide() when none was set.
 */
package com.qihoo.utils;

import android.content.Context;

import com.qihoo.utils.compat.AppContextProvider;

public class AppContextHolder {
    private static Context context;

    public static void setContext(Context context1) {
        synchronized (AppContextHolder.class) {
            context = context1;
        }
    }
    public static Context getContext() {
        Context res;
        if (context != null) {
            res = context;
        } else {
            // The check is repeated inside the lock so that concurrent first callers keep a single
            // provided Context.
            synchronized (AppContextHolder.class) {
                if (context == null) {
                    context = AppContextProvider.provide();
                }
            }
            res = context;
        }
        return res;
    }
}
