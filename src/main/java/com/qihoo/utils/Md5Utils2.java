package com.qihoo.utils;

public class Md5Utils2 {

    public static String md5(String text) { return Md5Utils.md5(text); }

    public static String encode(String text) { return UrlEncodeUtils.encode(text); }

    public static String urlEncode(String text) { return UrlEncodeUtils.encode(text); }
}
