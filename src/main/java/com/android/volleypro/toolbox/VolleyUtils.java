package com.android.volleypro.toolbox;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;
import com.qihoo.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Helpers over Volley internals that Volley keeps private (dispatcher threads, retry count,
 * finish hook).
 */
public class VolleyUtils {
    private static final String TAG = "VolleyUtils_Log";

    /**
     * Delivers on the main thread; an exception thrown by a request's listener is logged instead
     * of ending the process, except in debug builds.
     */
    public static ResponseDelivery getCheckRequestListenerExceptionExecutorDelivery() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new ExecutorDelivery(new Executor() {
            @Override
            public void execute(final Runnable command) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            command.run();
                        } catch (RuntimeException e) {
                            if (Logger.isDebug()) {
                                throw e;
                            }
                            Logger.error(TAG, "request listener exception " + e, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the request's listeners (through its own onFinish), so a request still referenced by
     * a dispatcher thread or the queue no longer holds the screen that made it.
     */
    public static void fixedMemoryLeak(Request request) {
        try {
            Method onFinish = Request.class.getDeclaredMethod("onFinish");
            onFinish.setAccessible(true);
            onFinish.invoke(request);
        } catch (Exception e) {
            Logger.error(TAG, "fixedMemoryLeak " + e);
        }
    }

    private static Thread[] getDispatchers(RequestQueue queue) {
        try {
            Field networkField = RequestQueue.class.getDeclaredField("mDispatchers");
            networkField.setAccessible(true);
            Thread[] networkDispatchers = (Thread[]) networkField.get(queue);
            Field cacheField = RequestQueue.class.getDeclaredField("mCacheDispatcher");
            cacheField.setAccessible(true);
            Thread[] dispatchers = Arrays.copyOf(networkDispatchers, networkDispatchers.length + 1);
            dispatchers[networkDispatchers.length] = (Thread) cacheField.get(queue);
            return dispatchers;
        } catch (Exception e) {
            Logger.error(TAG, "getDispatchers " + e);
            return new Thread[0];
        }
    }

    /**
     * The dispatcher threads are not daemons: they are stopped when the process shuts down.
     */
    public static void stopNetworkDispatcherTasks(final RequestQueue queue) {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                queue.stop();
            }
        });
    }

    /**
     * An Error thrown while a dispatcher runs a request ends that dispatcher only; it is logged
     * instead of taking the process down.
     */
    public static void setNetworkDispatcherToSafe(RequestQueue queue) {
        for (Thread dispatcher : getDispatchers(queue)) {
            if (dispatcher != null) {
                dispatcher.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        Logger.error(TAG, "dispatcher " + thread.getName() + " died: " + throwable, throwable);
                    }
                });
            }
        }
    }

    public static void setThreadsName(RequestQueue queue, String tag) {
        Thread[] dispatchers = getDispatchers(queue);
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].setName("Volley" + tag + (i == dispatchers.length - 1 ? "-CacheDispatcher" : "-NetworkDispatcher-" + i));
            }
        }
    }

    /**
     * @return a JSONObject or JSONArray (or plain value) parsed from the body
     */
    public static Object parseResponse(byte[] data, String charset) throws JSONException {
        try {
            return new JSONTokener(new String(data, charset)).nextValue();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new JSONException(e.toString());
        }
    }

    /**
     * Points the request at another url for its next attempt; the cache key stays the original.
     */
    public static void setRequestUrl(Request request, String url) {
        request.setRedirectUrl(url);
    }

    public static void setCurrentRetryCount(Request request, int count) {
        try {
            Field field = DefaultRetryPolicy.class.getDeclaredField("mCurrentRetryCount");
            field.setAccessible(true);
            field.setInt(request.getRetryPolicy(), count);
        } catch (Exception e) {
            Logger.error(TAG, "setCurrentRetryCount " + e);
        }
    }

    /**
     * Returns the url without the named query parameters, e.g. for cache keys that must not
     * change with a timestamp parameter.
     */
    public static String removeParams(String url, String[] names) {
        if (TextUtils.isEmpty(url) || names == null || names.length == 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getQuery() == null) {
            return url;
        }
        List<String> removed = Arrays.asList(names);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!removed.contains(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }
}
