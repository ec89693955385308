/*
 * Stand-in for the 360 stat SDK (com.qihoo.sdk.report.QHStatAgent). Only the members the app
 * calls. Every call becomes one record that is sent as a GET to uploadUrl (the stat stand-in
 * endpoint, see standin.StatService) on a background thread; with no uploadUrl set the record is
 * only logged.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QHStatAgent {
    private static final String TAG = "QHStatAgent";

    public enum DataUploadLevel {
        L1, L5, L9
    }

    public enum SamplingPlan {
        A, B
    }

    /** Where records go, e.g. StandInServer.baseUrl() + StatService.SDK_PATH. */
    public static volatile String uploadUrl = null;

    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static volatile boolean loggingEnabled = false;
    private static volatile String channel = "";
    private static volatile String userId = "";
    private static volatile String tags = "";
    static volatile boolean activityDurationTrack = false;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setChannel(Context context, String channelId) {
        channel = channelId == null ? "" : channelId;
    }

    public static void openActivityDurationTrack(Context context, boolean isActivityAsPage) {
        activityDurationTrack = isActivityAsPage;
    }

    public static void setUserId(Context context, String id) {
        userId = id == null ? "" : id;
    }

    public static void setTags(Context context, String value) {
        tags = value == null ? "" : value;
    }

    public static String getM2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void onEvent(Context context, String eventId, Map params, int count, DataUploadLevel level, SamplingPlan plan) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("type", "event");
        record.put("event", eventId);
        record.put("count", count);
        record.put("level", level);
        record.put("plan", plan);
        if (params != null) {
            record.putAll(params);
        }
        send(context, record);
    }

    public static void onPushEvent(Context context, String event, long count) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("type", "push");
        record.put("event", event);
        record.put("count", count);
        send(context, record);
    }

    public static void onResume(Context context, String name) {
        page(context, "resume", name, null);
    }

    public static void onResume(Context context) {
        page(context, "resume", context.getClass().getName(), null);
    }

    public static void onPause(Context context) {
        page(context, "pause", context.getClass().getName(), null);
    }

    public static void onPageStart(Context context, String pageName) {
        page(context, "page_start", pageName, null);
    }

    public static void onPageEnd(Context context, String pageName, String referrer) {
        page(context, "page_end", pageName, referrer);
    }

    public static void survivalFeedback(Context context) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("type", "survival");
        send(context, record);
    }

    private static void page(Context context, String type, String page, String referrer) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("type", type);
        record.put("page", page);
        if (referrer != null) {
            record.put("referrer", referrer);
        }
        send(context, record);
    }

    private static void send(Context context, Map<String, Object> record) {
        record.put("m2", getM2(context));
        record.put("channel", channel);
        record.put("uid", userId);
        record.put("tags", tags);
        record.put("beta", QHConfig.betaVersion);
        record.put("time", System.currentTimeMillis());
        final StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : record.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            return;
        }
        if (loggingEnabled) {
            Log.d(TAG, query.toString());
        }
        final String url = uploadUrl;
        if (url == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.getResponseCode();
                } catch (Exception e) {
                    Log.w(TAG, "upload failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
