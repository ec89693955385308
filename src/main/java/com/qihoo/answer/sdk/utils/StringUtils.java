package com.qihoo.answer.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

public class StringUtils {

    /**
     * True for an empty url, a file: url, or one without a scheme and host.
     */
    public static boolean isFileOrInvalidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme)) {
            return true;
        }
        return TextUtils.isEmpty(uri.getHost());
    }
}
