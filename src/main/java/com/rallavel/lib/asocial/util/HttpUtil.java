package com.rallavel.lib.asocial.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET, run off the main thread by its callers: the WeChat token and user-info replies
 * and the images of a share.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * The reply body as UTF-8 text, or null when the request fails or the status is not 200.
     */
    public static String get(String url) {
        byte[] body = getBytes(url);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    static byte[] getBytes(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "get " + url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return ShareFileUtil.readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "get " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
