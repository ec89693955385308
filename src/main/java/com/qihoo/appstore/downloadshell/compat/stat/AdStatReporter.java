/*
 * Sends ad click and page-view statistics over HTTP on background threads. reportClick and
 * sendClickRequest build a GET URL from an item's ckTargetUrl with timing, ad index, source and
 * device parameters. sendPvRequest builds its URL from the first item's pvTargetUrl and POSTs
 * every item's index, asin and extra as a form-encoded JSON array. Each request runs synchronously
 * on its own new thread through VolleyHttpClient, uncached, and is bracketed by begin and success
 * or failure reports to StatHelper. Callers get nothing back; outcomes appear only in those
 * reports and in debug logs.
 */
package com.qihoo.appstore.downloadshell.compat.stat;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.HttpResponseData;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.productdatainfo.base.DJItem;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.NamedThreadFactory;

import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStatReporter {

    /**
     * Passed to NamedThreadFactory and used as the log tag.
     */
    private final static String TAG = AdStatReporter.class.getSimpleName();

    // 客户端点击上报
    private static void reportClickWithTime(DJItem item, long startTime, int fromType) {
        // Both the click and the upload time are the current time, and the extra argument is
        // empty.
        sendClickRequest(item, startTime, System.currentTimeMillis(), System.currentTimeMillis(),
                fromType, "");
    }

    public static void reportClick(DJItem item) {
        // Only items for which DJItem.isStatFinished is true are reported, with the item's
        // showTime as the start time.
        if (DJItem.isStatFinished(item)) {
            reportClickWithTime(item, item.showTime, item.fromType);
        }
    }

    public static void sendClickRequest(final DJItem item, final long startTime,
                                        final long clickTime, final long uploadTime,
                                        final int fromType, final String extra) {

        // A null item returns before any thread is created.
        if (item == null) {
            return;
        }

        // Each call makes a new factory and a new thread; no pool is reused.
        NamedThreadFactory networkReqThread = new NamedThreadFactory(TAG);
        Thread thread = networkReqThread.newThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Waits a random 0–99 ms before sending. An interruption is only printed, and
                    // the send still goes ahead.
                    Thread.currentThread().sleep((new Random()).nextInt(100));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The ut value in the URL is this time, taken after the delay.
                long downloadTime = System.currentTimeMillis();
                String clickUrl = buildClickUrl(item, startTime, clickTime, downloadTime,
                        item.extra, item.adIndex, fromType, extra);
                if (!TextUtils.isEmpty(clickUrl)) {
                    // A GET with no body and null listeners; the response is read synchronously
                    // just below.
                    Request<JSONObject> request =
                            new JsonObjectRequest(Request.Method.GET, clickUrl, (JSONObject) null, null, null) {
                            };
                    request.setShouldCache(false);
                    StatHelper.reportAdStatus("begin", "", "click");
                    HttpResponseData responseData =
                            VolleyHttpClient.getInstance().getSyncNetworkResponse(request);
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, is reported as failure.
                    if (responseData.statusCode == 200) {
                        StatHelper.reportAdStatus("success", "", "click");
                        if (Logger.isDebug()) {
                            Logger.log(TAG, "click download request success url=" + clickUrl);
                        }
                    } else {
                        StatHelper.reportAdStatus("failure", "", "click");
                        if (Logger.isDebug()) {
                            Logger.log(TAG, "click download request failure statusCode=" +
                                    responseData.statusCode + "   url=" + clickUrl);
                        }

                    }
                }
            }
        }); // 发送异步请求
        thread.start();
    }

    private static String buildClickUrl(DJItem item, long startTime, long clickTime,
                                        long downloadTime, String eventInfo, int adIndex,
                                        int fromType, String extra) {
        String clickUrl = null;
        StringBuilder builder = new StringBuilder();
        String asin = item.ckTargetUrl;
        String id = item.asin;
        // An empty ckTargetUrl makes the method return null, and the caller then sends nothing.
        if (!TextUtils.isEmpty(asin)) {
            builder.append(asin);
            if (!asin.contains("&asin")) {
                if (asin.contains("?")) {
                    builder.append("&asin=" + id);
                } else {
                    builder.append("?asin=" + id);
                }
            }
            // Timestamps and device values are appended without URL encoding.
            builder.append("&st=" + startTime);
            builder.append("&ct=" + clickTime);
            builder.append("&ut=" + downloadTime);
            builder.append("&adindex=" + adIndex);
            builder.append("&from=" + fromType);
            builder.append("&m2=" + DeviceInfo.getDeviceParam(4));
            builder.append("&model=" + DeviceInfo.getDeviceParam(1));
            builder.append("&mid=" + DeviceInfo.getDeviceParam(3));

            // When called from sendClickRequest, eventInfo is item.extra, and it becomes ex only
            // when non-empty.
            if (!TextUtils.isEmpty(eventInfo)) {
                builder.append("&ex=" + eventInfo);
            }
            if (!TextUtils.isEmpty(extra)) {
                if (shouldAppendExtra(extra)) {
                    appendExtra(builder, extra);
                }
            }

            if (Logger.isDebug()) {
                Logger.log(TAG, "click url=" + builder.toString());
            }

            clickUrl = builder.toString();
        }
        return clickUrl;
    }


    private static String buildShortClickUrl(DJItem item, long startTime, String extra) {
        String asin = item.pvTargetUrl;
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(asin)) {
            builder.append(asin);
            if (!asin.contains("?")) {
                builder.append("?");
            }
            builder.append("&st=" + startTime);
            builder.append("&m2=" + DeviceInfo.getDeviceParam(4));
            builder.append("&model=" + DeviceInfo.getDeviceParam(1));
            builder.append("&mid=" + DeviceInfo.getDeviceParam(3));
            if (!TextUtils.isEmpty(extra)) {
                if (shouldAppendExtra(extra)) {
                    appendExtra(builder, extra);
                }
            }

            if (Logger.isDebug()) {
                Logger.log(TAG, "click url=" + builder.toString());
            }

            return builder.toString();
        }
        return null;
    }

    private static boolean shouldAppendExtra(String extra) {
        return false;
    }

    private static void appendExtra(StringBuilder builder, String extra) {
    }

    public static void sendPvRequest(final List<DJItem> items, final long startTime,
                                     final String eventInfo) {

        // A null or empty list returns before any thread is created.
        if (items == null || items.size() == 0) {
            return;
        }

        NamedThreadFactory networkReqThread = new NamedThreadFactory(TAG);
        Thread thread = networkReqThread.newThread(new Runnable() {
            @Override
            public void run() {
                // Only the first item's pvTargetUrl is used as the endpoint; all items go into the
                // body.
                String pvUrl = buildShortClickUrl(items.get(0), startTime, eventInfo);
                if (!TextUtils.isEmpty(pvUrl)) {
                    if (Logger.isDebug()) {
                        Logger.log(TAG, "pv request  pvUrl=" + pvUrl);
                    }

                    try {
                        JSONArray itemArray = new JSONArray();
                        for (DJItem item : items) {
                            // Each item becomes an object with adindex and asin, plus ex only when
                            // its extra is non-empty.
                            JSONObject itemJsonObject = new JSONObject();
                            itemJsonObject.put("adindex", item.adIndex);
                            itemJsonObject.put("asin", item.asin);
                            if (!TextUtils.isEmpty(item.extra)) {
                                itemJsonObject.put("ex", item.extra);
                            }
                            itemArray.put(itemJsonObject);
                        }

                        String request = itemArray.toString();

                        if (Logger.isDebug()) {
                            Logger.log(TAG, "pv request=" + request);
                        }

                        // The one-argument URLEncoder.encode uses the platform's default charset.
                        final String body = "asin=" + URLEncoder.encode(request);

                        if (Logger.isDebug()) {
                            Logger.log(TAG, "pv request body=" + body);
                        }

                        Request<JSONObject> req =
                                new JsonObjectRequest(Request.Method.POST, pvUrl, (JSONObject) null, null,
                                        null) {
                                    @Override
                                    public byte[] getBody() {
                                        try {
                                            return body.getBytes("UTF-8");
                                        } catch (Exception e) {
                                            return body.getBytes();
                                        }
                                    }

                                    @Override
                                    public String getBodyContentType() {
                                        return "application/x-www-form-urlencoded";
                                    }
                                };
                        req.setShouldCache(false);

                        StatHelper.reportAdStatus("begin", "", "show");
                        HttpResponseData responseData =
                                VolleyHttpClient.getInstance().getSyncNetworkResponse(req);
                        // The same rule as for clicks applies: only 200 is a success.
                        if (responseData.statusCode == 200) {
                            StatHelper.reportAdStatus("success", "", "show");
                            if (Logger.isDebug()) {
                                Logger.log(TAG, "pv request success  pvUrl=" + pvUrl);
                            }
                        } else {
                            StatHelper.reportAdStatus("failure", "", "show");
                            if (Logger.isDebug()) {
                                Logger.log(TAG, "pvrequest failure statusCode=" +
                                        responseData.statusCode + "   pvUrl=" + pvUrl);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException while building the array skips the request, so no begin,
                        // success or failure report is sent.
                        e.printStackTrace();
                    }
                }
            }
        }); // 发送异步请求
        thread.start();

    }
}
