package com.qihoo.utils;

import android.content.Context;

public class ContextUtils {

    public static Context getContext() { return AppContextHolder.getContext(); }

    public static Context getApplicationContext() { return AppContextHolder.getContext(); }
}
