package com.rallavel.lib.asocial.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The one encoding for passwords sent to the account server (and for the copy text in share
 * links): URL-safe Base64 of the UTF-8 bytes, so it can ride in a URL query as is.
 */
public class EncodeUtil {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
