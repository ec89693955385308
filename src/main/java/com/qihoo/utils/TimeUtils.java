package com.qihoo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /** getExpireTime() lies this far in the past: three days. */
    private static final long EXPIRE_MILLIS = 3L * 24 * 60 * 60 * 1000;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long now() { return currentTimeMillis(); }

    public static long nowMillis() { return currentTimeMillis(); }

    public static long getCurrentTime() { return currentTimeMillis(); }

    public static long currentSeconds() {
        return currentTimeMillis() / 1000;
    }

    public static long getExpireTime() {
        return currentTimeMillis() - EXPIRE_MILLIS;
    }

    public static String currentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
