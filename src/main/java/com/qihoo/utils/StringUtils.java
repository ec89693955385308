package com.qihoo.utils;

public class StringUtils {

    public static String safeString(String text) {
        return ListUtils.toSafeString(text);
    }
}
