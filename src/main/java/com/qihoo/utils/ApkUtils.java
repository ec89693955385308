package com.qihoo.utils;

import java.util.List;

public class ApkUtils {

    /** The signature MD5 of an installed package, or "" when it is not installed. */
    public static String getSignatureMd5(String packageName) {
        List<String> signatures = ApkUtils2.getSignatures(packageName);
        return signatures.isEmpty() ? "" : signatures.get(0);
    }
}
