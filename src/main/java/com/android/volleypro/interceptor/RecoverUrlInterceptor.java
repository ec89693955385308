package com.android.volleypro.interceptor;

import com.android.volley.Request;

/**
 * Called once when the network is done with a request (after its last attempt), to put back what
 * the interceptors changed on it, such as its URL.
 */
public interface RecoverUrlInterceptor {
    void onInterceptor(Request request);
}
