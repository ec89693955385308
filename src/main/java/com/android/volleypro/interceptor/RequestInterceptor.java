package com.android.volleypro.interceptor;

import com.android.volley.Request;

import java.util.Map;

/**
 * Called before each attempt of a request is sent; may add or change the request headers.
 */
public interface RequestInterceptor {
    void onRequestInterceptor(Request request, Map<String, String> headers);
}
