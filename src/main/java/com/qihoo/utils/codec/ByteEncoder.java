package com.qihoo.utils.codec;

import android.util.Base64;

/**
 * Encodes binary request data for a url query value: url-safe Base64 on one line.
 */
public class ByteEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
