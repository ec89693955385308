package com.android.volleypro.interceptor;

import com.android.volley.Request;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Called after each attempt with the reply, its headers (changes reach the cache entry) and its
 * body. Also called from the attempt's finally block, with whatever was received, when the
 * attempt failed before the body was read.
 */
public interface ResponseInterceptor {
    void onResponseInterceptor(Request request, HttpResponse httpResponse, Map<String, String> responseHeaders,
            byte[] rawResponseBody, ResponseInterceptorUserData userData);
}
