package com.android.volleypro.interceptor;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Called when a request is finished: by the queue, or with a null queue after a sync call.
 */
public interface RequestFinishedEvent {
    void onRequestFinished(RequestQueue queue, Request request);
}
