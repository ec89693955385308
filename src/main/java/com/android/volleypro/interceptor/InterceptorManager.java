package com.android.volleypro.interceptor;

import com.android.volley.Request;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;

/**
 * Holds the interceptors in the order they were added; VolleyHurlStack and VolleyBasicNetwork run
 * them for every request.
 */
public class InterceptorManager {
    private static final InterceptorManager sInstance = new InterceptorManager();

    private final List<RequestInterceptor> mRequestInterceptors = new CopyOnWriteArrayList<RequestInterceptor>();
    private final List<ResponseInterceptor> mResponseInterceptors = new CopyOnWriteArrayList<ResponseInterceptor>();
    private final List<RecoverUrlInterceptor> mRecoverInterceptors = new CopyOnWriteArrayList<RecoverUrlInterceptor>();

    public static InterceptorManager getInstance() {
        return sInstance;
    }

    public void addRequestInterceptor(RequestInterceptor interceptor) {
        mRequestInterceptors.add(interceptor);
    }

    public void addResponseInterceptor(ResponseInterceptor interceptor) {
        mResponseInterceptors.add(interceptor);
    }

    public void addRecoverInterceptor(RecoverUrlInterceptor interceptor) {
        mRecoverInterceptors.add(interceptor);
    }

    public void onRequest(Request request, Map<String, String> headers) {
        for (RequestInterceptor interceptor : mRequestInterceptors) {
            interceptor.onRequestInterceptor(request, headers);
        }
    }

    /**
     * An exception thrown by one interceptor (such as HttpsRetryException) stops the chain and
     * reaches the network.
     */
    public void onResponse(Request request, HttpResponse httpResponse, Map<String, String> responseHeaders,
            byte[] rawResponseBody, ResponseInterceptorUserData userData) {
        for (ResponseInterceptor interceptor : mResponseInterceptors) {
            interceptor.onResponseInterceptor(request, httpResponse, responseHeaders, rawResponseBody, userData);
        }
    }

    public void onRecover(Request request) {
        for (RecoverUrlInterceptor interceptor : mRecoverInterceptors) {
            interceptor.onInterceptor(request);
        }
    }
}
