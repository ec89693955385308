package com.qihoo.utils;

import android.content.Context;

public class ContextHelper {

    /** Sets the app context from a component's context where the process has none yet. */
    public static void prepare(Context context) {
        if (AppContextHolder.getContext() == null) {
            AppContextHolder.setContext(context.getApplicationContext());
        }
    }
}
