/*
 * Rewrites the Cache-Control response header of cacheable force-cache JSON requests when the
 * server sent none or only max-age=0.
 */
package com.android.volleypro.interceptor.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volleypro.interceptor.ResponseInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptorUserData;
import com.android.volleypro.toolbox.ForceCacheJsonObjectRequest;

import java.util.Map;

import org.apache.http.HttpResponse;

public class ForceCacheReqeustInterceptor implements ResponseInterceptor {

    /**
     * 30 days in milliseconds: 2,592,000,000.
     */
    private static final long DEFAULT_CACHE_EXPIRED_TIME = 1000L * 60 * 60 * 24 * 30; //one month

    @Override
    public void onResponseInterceptor(Request request, HttpResponse httpResponse, Map<String, String> responseHeaders,
            byte[] rawResponseBody, ResponseInterceptorUserData userData) {
        if (httpResponse != null && responseHeaders != null && rawResponseBody != null && request.shouldCache()) {
            boolean success = ForceCacheJsonObjectRequest.class.isAssignableFrom(request.getClass());
        	if (success) {
        		 String cacheControl = responseHeaders.get("Cache-Control");
	            // With the clock at 5,000,000 ms the header becomes
	            // max-age=-5000,stale-while-revalidate=2597000, since the -1 multiplies before the
	            // division; any other Cache-Control value is left as sent.
	            if (TextUtils.isEmpty(cacheControl) || "max-age=0".equals(cacheControl.toLowerCase())) {
	            	responseHeaders.put("Cache-Control", "max-age=" + -1 * System.currentTimeMillis() / 1000 + ",stale-while-revalidate=" + (System.currentTimeMillis() + DEFAULT_CACHE_EXPIRED_TIME) / 1000);
	            }
        	}
        }
    }
}
