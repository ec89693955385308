package com.qihoo.productdatainfo.base;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The app's own package and process names, and the checks that package names and download urls
 * must pass.
 */
public class UrlFilter {
    public static final String PACKAGE_NAME = "com.huajiao.million";
    public static final String MAIN_PROCESS_NAME = PACKAGE_NAME;
    public static final String DOWNLOAD_PROCESS_NAME = PACKAGE_NAME + ":download";
    /**
     * The package whose requests get the anti-hijack headers.
     */
    public static final String filterPname = PACKAGE_NAME;

    private static final Pattern PACKAGE_PATTERN = Pattern.compile("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+");

    /**
     * True for a well-formed Java package name such as "com.example.app".
     */
    public static boolean isValid(String packageName) {
        return !TextUtils.isEmpty(packageName) && PACKAGE_PATTERN.matcher(packageName).matches();
    }

    public static boolean check(String packageName) {
        return isValid(packageName);
    }

    /**
     * Download urls other than http(s) ones are filtered out.
     */
    public static boolean isFiltered(String url) {
        return TextUtils.isEmpty(url) || !(url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }
}
