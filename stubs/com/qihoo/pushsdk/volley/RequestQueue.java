/*
 * Stand-in for the 360 push SDK (bundled HTTP library: a queue that runs each request on a worker and answers on the main thread), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.volley;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.pushsdk.volley.toolbox.StringRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void add(final StringRequest request) {
        start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request.perform();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(new VolleyError(e));
                        }
                    });
                }
            }
        });
    }
}
