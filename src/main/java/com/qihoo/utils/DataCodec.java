package com.qihoo.utils;

import com.google.gson.Gson;

/**
 * Decodes the "data" object of a server reply (JSON whose keys are the bean's field names) into
 * a bean.
 */
public class DataCodec {

    private static final Gson gson = new Gson();

    public static <T> T decode(Class<T> cls, String data) {
        return gson.fromJson(data, cls);
    }
}
