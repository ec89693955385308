package com.android.volleypro;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * A NetworkResponse that keeps the reply's entity unread, so redirects and large bodies reach the
 * caller as they came.
 */
public class NetworkResponseSupport302 extends NetworkResponse {
    public final HttpEntity httpEntity;

    public NetworkResponseSupport302(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs, HttpEntity httpEntity) {
        super(statusCode, data, headers, notModified, networkTimeMs);
        this.httpEntity = httpEntity;
    }
}
