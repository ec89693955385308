package com.qihoo.utils;

public class LogUtils {

    public static boolean isDebug() { return Logger.isDebug(); }

    public static void d(String tag, String msg) { Logger.debug(tag, msg); }
}
