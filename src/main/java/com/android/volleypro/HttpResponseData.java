package com.android.volleypro;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Result of a synchronous call through VolleyHttpClient: status, body, headers and, for the 302
 * call, the unread entity. Negative status codes mark failures without a reply (-100 timeout,
 * -101 no connection).
 */
public class HttpResponseData {
    public int statusCode;
    public byte[] data;
    public Map<String, String> headers;
    public boolean notModified;
    public HttpEntity httpEntity;

    public HttpResponseData(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this(statusCode, data, headers, notModified, null);
    }

    public HttpResponseData(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, HttpEntity httpEntity) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
        this.httpEntity = httpEntity;
    }

    public HttpResponseData(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * A null response leaves every field empty (status 0).
     */
    public HttpResponseData(NetworkResponse response) {
        if (response != null) {
            statusCode = response.statusCode;
            data = response.data;
            headers = response.headers;
            notModified = response.notModified;
        }
    }
}
