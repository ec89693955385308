/*
 * Wraps Volley so that requests can run asynchronously through a lazily built RequestQueue or
 * synchronously on the caller's thread. getInstance and getInstanceForLess each create one lazy
 * singleton; they differ only in dispatcher pool size and thread-name tag, and each builds its own
 * queue on first use. Both share static state: the disk cache from setCacheDir or lazyInit, a
 * one-shot init runnable run by checkInit, and a finished-request listener. Queued requests have
 * their tag replaced by its hashCode, and cancelAll matches on that hashCode; every path swaps a
 * default retry policy for the 15 s, two-retry one.
 */
package com.android.volleypro.toolbox;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volleypro.HttpResponseData;
import com.android.volleypro.NetworkResponseSupport302;
import com.android.volleypro.interceptor.RequestFinishedEvent;
import com.qihoo.utils.ContextUtils;
import com.qihoo.utils.DeviceUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.report.ErrorReporter;

import java.io.File;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

/**
 * VolleyHttpClient，封装了NetWork,RequestQueue,Cache.
 * 使用前一定要setCacheDir()或lazyInit()，否则Cache为null。
 * Request的标签会被替换成其hashCode，cancelAll()按hashCode匹配。
 */

@SuppressWarnings("rawtypes")
public final class VolleyHttpClient {
    private static final String TAG = "VolleyHttpClient";

    /**
     * The cache is created right away, but the runnable waits until the first checkInit call.
     * Calling this again before then replaces the pending runnable.
     */
    public static void lazyInit(final File cacheDir, Runnable mRunnableLazyInit) {
        setCacheDir(cacheDir);
        sRunnableLazyInit = mRunnableLazyInit;
    }

    /**
     * One listener is shared by both singletons. The queue listener calls it with the queue, and
     * each synchronous method calls it with a null queue.
     */
    public static void setRequestFinishedEvent(final RequestFinishedEvent requestFinishedEvent) {
        sRequestFinishedEvent = requestFinishedEvent;
    }

    public static void setCacheDir(final File mCacheDir) {
        // Each call installs a new cache object, but a queue reads sCache only once, when it is
        // built. Calling this after getRequestQueue has run therefore does not change that queue's
        // cache. The size is 3 or 5 MiB; for example, 5 * 1024 * 1024 = 5242880 bytes.
        sCache = new SafeDiskBasedCache(mCacheDir, DEFAULT_DISK_USAGE_BYTES); // 硬盘存储Cache。
    }

    private static Runnable sRunnableLazyInit = null;
    private static RequestFinishedEvent sRequestFinishedEvent = null;

    // Volley默认超时2500ms，max retry 1次，不符合预期，故要改！
    public static final int DEFAULT_TIMEOUT_MS = 15 * 1000; // 连接超时15s。
    public static final int DEFAULT_MAX_RETRIES = 2; // 超时重试2次。
    /**
     * With DefaultRetryPolicy, a retry adds timeout * multiplier to the timeout. A multiplier of 0
     * keeps every attempt at 15000 ms, for up to 3 attempts (1 + 2 retries).
     */
    public static final float DEFAULT_BACKOFF_MULT = 0f;

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String HEADER_CONTENT_TYPE_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String HEADER_ENCODING_DEFLATE = "deflate";
    public static final String HEADER_ENCODING_GZIP = "gzip";

    /**
     * Evaluated once when the class loads, so a later change in memory state does not resize
     * pools.
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = DeviceUtils.isLowMemory() ? 2 : 4; // 线程池越多，同时下载任务越多。
    private static final int DEFAULT_DISK_USAGE_BYTES = (DeviceUtils.isLowMemory() ? 3 : 5) * 1024 * 1024; // Cache在硬盘上的大小3M/5M。

    /**
     * Volatile so that the unlocked first null check in double-checked locking never sees a partly
     * built instance.
     */
    private static volatile VolleyHttpClient mInstance = null; // DCL单例。
    private volatile RequestQueue mRequestQueue = null; // DCL单例。
    private int mNetworkThreadPoolSize = 0;

    private String mThreadNameTag = "";
    /**
     * A second, independent singleton with its own queue, built with 2 dispatcher threads and the
     * "ForSingleThread" name tag.
     */
    private static volatile VolleyHttpClient mInstanceForSingle = null;
    private static Cache sCache = null;

    /**
     * INFO: 单例，调用前一定要setCacheDir()或lazyInit()，否则sCache为null。
     *
     * @return VolleyHttpClient
     */
    public static VolleyHttpClient getInstance() {
        if (mInstance == null) {
            synchronized (VolleyHttpClient.class) {
                if (mInstance == null) {
                    mInstance = new VolleyHttpClient(DEFAULT_NETWORK_THREAD_POOL_SIZE, "");
                }
            }
        }
        return mInstance;
    }

    public static VolleyHttpClient getInstanceForLess() {
        if (mInstanceForSingle == null) {
            synchronized (VolleyHttpClient.class) {
                if (mInstanceForSingle == null) {
                    mInstanceForSingle = new VolleyHttpClient(2, "ForSingleThread");
                }
            }
        }
        return mInstanceForSingle;
    }

    /**
     * The retry policy and tag are rewritten before add, so dispatchers only ever see the final
     * values. The first call also builds the queue.
     */
    public void addToQueue(Request request) {
        setDefaultRetryPolicy(request);
        setTagHashCode(request);
        getRequestQueue().add(request);
        if (Logger.isDebug()) {
            Logger.debug(TAG, "addToQueue.request = " + request);
        }
    }

    /**
     * INFO: 取消队列里给Tag分配的请求。
     * 队列尚未创建时没有可取消的请求，也避免触发getRequestQueue()里的lazy-init。
     *
     * @param tag 按tag.hashCode()匹配请求。
     */
    public void cancelAll(Object tag) {
        // Checking mRequestQueue means cancelling never builds a queue just to find nothing in it.
        // A null tag is skipped because the overridden cancelAll throws on null.
        if (mRequestQueue != null && tag != null) {
            getRequestQueue().cancelAll(tag);
        }
        if (Logger.isDebug()) {
            Logger.debug(TAG, "cancelAll.tag = " + tag);
        }
    }

    private VolleyHttpClient(final int networkThreadPoolSize, final String threadNameTag) {
        mNetworkThreadPoolSize = networkThreadPoolSize;
        mThreadNameTag = threadNameTag;
    }

    private void checkInit() {
        if (sRunnableLazyInit != null) {
            synchronized (VolleyHttpClient.class) {
                if (sRunnableLazyInit != null) {
                    sRunnableLazyInit.run();
                    sRunnableLazyInit = null;
                }
            }
        }
    }

    private void setDefaultRetryPolicy(final Request request) {
        RetryPolicy mRetryPolicy = request.getRetryPolicy();
        // Only a missing or default-looking policy is replaced, so a policy the caller set
        // explicitly is kept.
        if (isDefaultRetryPolicy(mRetryPolicy)) {
            mRetryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(mRetryPolicy);
        }
    }

    private boolean isDefaultRetryPolicy(final RetryPolicy mRetryPolicy) {
        // 2500 ms is Volley's default initial timeout. Any policy whose current timeout is exactly
        // 2500 is treated as default and replaced, whatever its retry count.
        if (mRetryPolicy == null || mRetryPolicy.getCurrentTimeout() == 2500) {
            return true;
        }
        return false;
    }

    private void setTagHashCode(final Request request) {
        // 标签替换为其hashCode。
        final Object mTag = request.getTag();
        // The tag becomes an Integer. Running this twice gives the same result, because
        // Integer.hashCode returns its own value: tag "a" becomes 97, and 97 stays 97.
        if (mTag != null) {
            request.setTag(mTag.hashCode());
            if (Logger.isDebug()) {
                Logger.check(request.getTag() != ContextUtils.getContext());
            }
        }
    }

    private boolean equalsTagHashCode(final Request request, Object tag) {
        // The caller passes the original tag object. The stored Integer's hashCode equals that
        // object's hashCode, so they match. Any two tags with the same hashCode are treated as the
        // same. tag must not be null.
        return request.getTag() != null && request.getTag().hashCode() == tag.hashCode();
    }

    /**
     * The lock is on the class, so both singletons build their queues under the same monitor.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            synchronized (VolleyHttpClient.class) {
                if (mRequestQueue == null) {
                    // This runs the pending lazy-init runnable before sCache is read, so whatever
                    // it sets up is in place before the queue is built.
                    checkInit();
                    VolleyBasicNetwork network = new VolleyBasicNetwork(VolleyHurlStack.getInstance());

                    // The queue takes whatever sCache holds at this moment; if no cache directory
                    // was set, that is null.
                    final RequestQueue requestQueue = new RequestQueue(sCache, network, mNetworkThreadPoolSize, VolleyUtils.getCheckRequestListenerExceptionExecutorDelivery()) {
                        @Override
                        public void cancelAll(final Object tag) {
                            if (tag == null) {
                                throw new IllegalArgumentException("Cannot cancelAll with a null tag");
                            }
                            cancelAll(new RequestFilter() {
                                @Override
                                public boolean apply(Request<?> request) {
                                    // 标签已被替换成hashCode，这里按hashCode匹配。
                                    if (equalsTagHashCode(request, tag)) {
                                        // Returning true makes RequestQueue cancel this request;
                                        // fixedMemoryLeak is applied to it first.
                                        VolleyUtils.fixedMemoryLeak(request);
                                        if (Logger.isDebug()) {
                                            Logger.debug(TAG, "cancelAll.apply.request = " + request);
                                        }
                                        return true;
                                    }
                                    if (request.getTag() == null && Logger.isDebug()) {
                                        Logger.debug(TAG, "cancelAll.apply.request.getTag() == null, request= " + request);
                                    }
                                    return false;
                                }
                            });
                        }
                    };
                    // Runs for every request the queue finishes. fixedMemoryLeak comes first, then
                    // the shared event. Exceptions from the event are logged, not thrown, so they
                    // do not escape the listener.
                    requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                        @Override
                        public void onRequestFinished(Request request) {
                            VolleyUtils.fixedMemoryLeak(request);
                            if (sRequestFinishedEvent != null) {
                                try {
                                    sRequestFinishedEvent.onRequestFinished(mRequestQueue, request);
                                } catch (Exception e) {
                                    Logger.errorWithThrowable(TAG, e.getMessage(), e);
                                }
                                if (Logger.isDebug()) {
                                    Logger.debug(TAG, "sRequestFinishedEvent.onRequestFinished.request = " + request);
                                }
                            }
                        }
                    });
                    // The queue must be started before the VolleyUtils calls below, which act on
                    // its running dispatchers.
                    requestQueue.start();
                    VolleyUtils.stopNetworkDispatcherTasks(requestQueue);
                    VolleyUtils.setNetworkDispatcherToSafe(requestQueue);
                    VolleyUtils.setThreadsName(requestQueue, mThreadNameTag);
                    // Published last. Other threads read this volatile field outside the lock, so
                    // they only ever see a fully configured queue.
                    mRequestQueue = requestQueue;
                }
            }
        }
        return mRequestQueue;
    }

    public <T extends Request<?>> HttpResponse getSyncHttpResponse(final T request) {
        // This path bypasses the queue and the cache: the tag is left unchanged and an empty map
        // is passed as extra headers.
        checkInit();
        setDefaultRetryPolicy(request);
        HttpStack context = VolleyHurlStack.getInstance();
        try {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "getSyncHttpResponse url = " + request.getUrl());
            }
            return context.performRequest(request, Collections.<String, String>emptyMap());
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorReporter.getInstance().report(outOfMemoryError, "OOM_url sync = " + request.getUrl());
            if (Logger.isDebug()) {
                Logger.debug("volley_oom", "oom url = " + request.getUrl());
            }
            // An OOM is reported and turned into a synthetic HTTP/1.1 408 response with a null
            // reason phrase instead of being thrown.
            return new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), HttpStatus.SC_REQUEST_TIMEOUT, null));
        } catch (Exception exception) {
            if (VolleyLog.DEBUG) {
                exception.printStackTrace();
            }
            // Any other exception also becomes a synthetic 408, so a 408 status alone does not
            // show whether the server actually timed out.
            return new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), HttpStatus.SC_REQUEST_TIMEOUT, null));
        } finally {
            // This runs on every return path, with a null queue because no queue is involved.
            if (sRequestFinishedEvent != null) {
                sRequestFinishedEvent.onRequestFinished(null, request);
            }
        }
    }

    public <T extends Request<?>> HttpResponseData getSyncNetworkResponse(final T request) {
        checkInit();
        setDefaultRetryPolicy(request);
        try {
            // Each call builds a new VolleyBasicNetwork, and its result fields are copied into
            // HttpResponseData.
            NetworkResponse networkResponse = new VolleyBasicNetwork(VolleyHurlStack.getInstance()).performRequest(request);
            return new HttpResponseData(networkResponse.statusCode, networkResponse.data, networkResponse.headers, networkResponse.notModified);
        } catch (OutOfMemoryError outOfMemoryError) {
            // Unlike the other synchronous paths, an OOM here is turned into an empty result
            // without being reported.
            return new HttpResponseData(null);
        } catch (Exception exception) {
            if (VolleyLog.DEBUG) {
                exception.printStackTrace();
            }
            // A failure becomes a status code: NoConnectionError gives -101, TimeoutError gives
            // -100, and anything else gives a null result.
            if (exception instanceof NoConnectionError) {
                return new HttpResponseData(-101);
            } else if (exception instanceof TimeoutError) {
                return new HttpResponseData(-100);
            } else {
                return new HttpResponseData(null);
            }
        } finally {
            if (sRequestFinishedEvent != null) {
                sRequestFinishedEvent.onRequestFinished(null, request);
            }
        }
    }

    public <T extends Request<?>> Object getSyncJsonResponseData(final T request) {
        Object object = null;
        HttpResponseData httpResponseData = getSyncNetworkResponse(request);
        // The body is parsed only for a 200 with data, so 304, 404 or the negative error codes all
        // give null.
        if (httpResponseData != null && httpResponseData.data != null && httpResponseData.statusCode == HttpStatus.SC_OK) {
            try {
                // The body is decoded as UTF-8. An OOM or a JSONException while parsing also
                // leaves the result null.
                object = VolleyUtils.parseResponse(httpResponseData.data, HTTP.UTF_8);
            } catch (OutOfMemoryError e) {
                // 解析失败，返回null。
            } catch (JSONException e) {
                // 解析失败，返回null。
            }
        }
        return object;
    }

    /**
     * 支持302跳转，return data + headers + statusCode + httpEntity.
     */
    public <T extends Request<?>> HttpResponseData getSyncResponseSupport302(final T request) {
        checkInit();
        setDefaultRetryPolicy(request);
        try {
            // VolleyNetworkSupport302 does not read the body; apart from a 304 with a cache entry,
            // data is null and the body stays in httpEntity. That network returns null for most
            // exceptions and a 404 response for malformed URLs or unknown hosts.
            NetworkResponseSupport302 response = (NetworkResponseSupport302) new VolleyNetworkSupport302(VolleyHurlStack.getInstance()).performRequest(request);
            if (response == null) {
                // A null from the network is passed on, so callers must check for null as well as
                // for the -100/-101 codes.
                return null;
            } else {
                // The entity is handed to the caller, who has to read and consume it.
                return new HttpResponseData(response.statusCode, response.data, response.headers, response.notModified, response.httpEntity);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorReporter.getInstance().report(outOfMemoryError, "OOM_url sync 302 = " + request.getUrl());
            if (Logger.isDebug()) {
                Logger.debug("volley_oom", "oom url = " + request.getUrl());
            }
            return new HttpResponseData(null);
        } catch (Exception exception) {
            if (VolleyLog.DEBUG) {
                exception.printStackTrace();
            }
            if (exception instanceof NoConnectionError) {
                return new HttpResponseData(-101);
            } else if (exception instanceof TimeoutError) {
                return new HttpResponseData(-100);
            } else {
                return new HttpResponseData(null);
            }
        } finally {
            if (sRequestFinishedEvent != null) {
                sRequestFinishedEvent.onRequestFinished(null, request);
            }
        }
    }
}
