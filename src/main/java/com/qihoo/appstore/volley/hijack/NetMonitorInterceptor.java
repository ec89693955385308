/*
 * Measures timing and connection details for requests whose URL contains one of the configured
 * interface substrings, and reports them as a web_monitor statistics event. The request hook
 * stores a start time. The response hook stores an arrival time and hands the rest to a background
 * task, which removes both times and adds header timestamps, socket details found by reflection,
 * status and sizes before sending. The JSON config lives in shared preferences, is loaded in the
 * constructor and replaced through applyConfig; monitoring stays off until its switch is 1.
 */
package com.qihoo.appstore.volley.hijack;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volleypro.interceptor.RequestInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptorUserData;
import com.qihoo.stat.StatManager;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.reflect.AppContextProvider;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求耗时监控
 **/
public class NetMonitorInterceptor implements RequestInterceptor, ResponseInterceptor {

    /**
     * Built eagerly, so the stored config is read as soon as the class is first used.
     */
    private static NetMonitorInterceptor instance = new NetMonitorInterceptor();
    private boolean enabled;
    /**
     * Start and arrival times keyed by request, each guarded by synchronizing on the map itself;
     * the background task removes both entries whether or not timing could be computed.
     */
    private Map<Request, Long> requestStartTimes = new HashMap<Request, Long>();
    private Map<Request, Long> responseStartTimes = new HashMap<Request, Long>();
    /**
     * The synchronized wrapper covers single calls, but iteration still has to hold the list's
     * lock, which is why the loops below synchronize on it.
     */
    private List<String> interfaceUrls = Collections.synchronizedList(new ArrayList<String>());
    private List<String> webviewUrls = Collections.synchronizedList(new ArrayList<String>());

    public static NetMonitorInterceptor getInstance() {
        return instance;
    }

    private NetMonitorInterceptor() {
        loadConfig();
    }

    private void loadConfig() {
        // The empty default means no saved config, and monitoring then stays disabled.
        String config = readConfig("");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                applyConfig(json);
            } catch (JSONException e) {
                // A malformed saved config is only printed; monitoring then stays disabled.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the net_dot key of the connect_config preferences file, the same key saveConfig
     * writes.
     */
    public static String readConfig(String defaultValue) {
        return SharedPrefsUtils.getString("connect_config",
                AppContextHolder.getContext(), "net_dot", defaultValue);
    }

    public static void saveConfig(String data) {
        SharedPrefsUtils.putValueInFile("connect_config", AppContextHolder.getContext(),
                "net_dot", data);
    }

    @Override
    public void onRequestInterceptor(Request request, Map<String, String> headers) {
        // A retry of the same request overwrites the start time, so timings run from the last
        // attempt.
        if (isMonitoredUrl(request.getUrl())) {
            synchronized (requestStartTimes) {
                requestStartTimes.put(request, System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onResponseInterceptor(final Request request, final HttpResponse response,
            final Map<String, String> headers, final byte[] bytes,
            ResponseInterceptorUserData userData) {
        // The arrival time is taken here on the calling thread, before the background work, so
        // queueing in the executor does not shift it.
        if (isMonitoredUrl(request.getUrl())) {
            synchronized (responseStartTimes) {
                responseStartTimes.put(request, System.currentTimeMillis());
            }

            BackgroundExecutors.getDefault().execute(new Runnable() {

                @Override
                public void run() {
                    HashMap<String, String> stat = new HashMap<String, String>();

                    String url = request.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        stat.put("url", findMatchedInterfaceUrl(url));
                    }

                    try {
                        // getBody may return null or throw; either way send_length is left out.
                        stat.put("send_length", String.valueOf(request.getBody().length));
                    } catch (Exception e) {
                    }

                    stat.put("localIp", NetworkUtils.getLocalIpAddress());
                    if (response != null) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            try {
                                // Tries the transport field chain first and falls back to the
                                // httpEngine chain; if both fail, the event has no address or port
                                // entries.
                                collectTransportSocket(entity, stat);
                            } catch (Exception e) {
                                try {
                                    collectHttpEngineSocket(entity, stat);
                                } catch (Exception e2) {
                                }
                            }
                        }

                        StatusLine status = response.getStatusLine();
                        if (status != null) {
                            stat.put("statusCode", String.valueOf(status.getStatusCode()));
                        }

                        // Flags gzip when any Content-Encoding header says so, ignoring case.
                        Header[] encoding = response.getHeaders("Content-Encoding");
                        for (Header validEncode : encoding) {
                            if (validEncode.getValue().equalsIgnoreCase("gzip")) {
                                stat.put("Content-Encoding", String.valueOf("gzip"));
                            }
                        }

                    }

                    // Takes the first two header values whose names contain "millis" in any case,
                    // in the map's iteration order; which lands first does not matter, since the
                    // maths below uses abs, min and max.
                    String[] millis = new String[2];
                    if (headers != null && !headers.isEmpty()) {
                        int n = 0;
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            String key = entry.getKey();
                            if (key.toLowerCase().contains("millis")) {
                                if (n < millis.length) {
                                    millis[n++] = entry.getValue();
                                } else {
                                    break;
                                }
                            }
                        }
                    }

                    // Both entries are removed here so the maps do not keep requests after
                    // reporting.
                    Long begin;
                    synchronized (requestStartTimes) {
                        begin = requestStartTimes.remove(request);
                    }
                    Long end;
                    synchronized (responseStartTimes) {
                        end = responseStartTimes.remove(request);
                    }
                    // Any missing input skips every timing entry, total_time included: fewer than
                    // two millis headers make Long.valueOf(null) throw, and a missing start or
                    // arrival time fails on unboxing. Example: start 1000, header times 1100 and
                    // 1400, arrival 1500 give receive-sent 300, sent-begin 100, end-receive 100
                    // and total_time 500.
                    try {
                        long requstMillis = Long.valueOf(millis[0]);
                        long responeseMillis = Long.valueOf(millis[1]);
                        long beginTime = begin;
                        long endTime = end;

                        // Header times count only when both are positive; sent-begin and
                        // end-receive also need a positive start time.
                        if (requstMillis > 0 && responeseMillis > 0) {
                            stat.put("receive-sent",
                                    String.valueOf(Math.abs(responeseMillis - requstMillis)));
                            if (beginTime > 0) {
                                stat.put("sent-begin",
                                        String.valueOf(Math.min(responeseMillis, requstMillis)
                                                - beginTime));
                                stat.put("end-receive", String.valueOf(endTime
                                        - Math.max(responeseMillis, requstMillis)));
                            }
                        }

                        if (beginTime > 0 && endTime > 0) {
                            stat.put("total_time", String.valueOf(endTime - beginTime));
                        }
                    } catch (Exception e) {
                    }

                    if (bytes != null) {
                        stat.put("receive_length", String.valueOf(bytes.length));
                    }
                    // The event is sent even when only some entries could be filled.
                    StatManager.event(AppContextHolder.getContext(), "web_monitor", stat, 1, null);
                }
            });
        }
    }

    // 通过反射读取底层 socket 的地址与端口（httpEngine 路径）
    private void collectHttpEngineSocket(HttpEntity entity, HashMap<String, String> stat) {
        // Walks entity.content.httpEngine to the socket, falling back from socketOut to socketIn
        // if that lookup throws, then reads address, localport and port from its socketImpl. A
        // null value reaching toString throws, and the caller catches it.
        Object content = AppContextProvider.getFieldValue(entity, "content");
        Object httpEngine = AppContextProvider.getFieldValue(content, "httpEngine");
        Object socketOrNull;
        try {
            socketOrNull = AppContextProvider.getFieldValue(httpEngine, "socketOut");
        } catch (Exception e1) {
            socketOrNull = AppContextProvider.getFieldValue(httpEngine, "socketIn");
        }
        Object socketImplOrNull = AppContextProvider.getFieldValue(socketOrNull,
                "socketImpl");
        Object socketAddressOrNull = AppContextProvider.getFieldValue(socketImplOrNull, "address");
        stat.put("address", socketAddressOrNull.toString());
        Object localport = AppContextProvider.getFieldValue(socketImplOrNull, "localport");
        stat.put("localport", localport.toString());
        Object serverport = AppContextProvider.getFieldValue(socketImplOrNull, "port");
        stat.put("port", serverport.toString());
    }

    // 通过反射读取底层 socket 的地址与端口（transport 路径）
    private void collectTransportSocket(HttpEntity entity, HashMap<String, String> stat) {
        // Reads the same three values along entity.content.transport.socketIn.in.socketImpl; any
        // exception propagates so the caller can try the httpEngine chain instead.
        Object content = AppContextProvider.getFieldValue(entity, "content");
        Object transport = AppContextProvider.getFieldValue(content, "transport");
        Object socketIn = AppContextProvider.getFieldValue(transport, "socketIn");
        Object in = AppContextProvider.getFieldValue(socketIn, "in");
        Object socketImplOrNull = AppContextProvider.getFieldValue(in, "socketImpl");
        Object socketAddressOrNull = AppContextProvider.getFieldValue(socketImplOrNull, "address");
        stat.put("address", socketAddressOrNull.toString());
        Object localport = AppContextProvider.getFieldValue(socketImplOrNull, "localport");
        stat.put("localport", localport.toString());
        Object serverport = AppContextProvider.getFieldValue(socketImplOrNull, "port");
        stat.put("port", serverport.toString());
    }

    /**
     * False while disabled; otherwise true when any configured entry is a substring of the URL, so
     * an empty list monitors nothing.
     */
    private boolean isMonitoredUrl(String url) {
        if (enabled) {
            synchronized (interfaceUrls) {
                for (String baseInterfaceUrl : interfaceUrls) {
                    if (url.contains(baseInterfaceUrl)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first configured entry contained in the URL, in config order, or "" when none
     * matches, as after the config changed since the request was checked.
     */
    private String findMatchedInterfaceUrl(String url) {
        synchronized (interfaceUrls) {
            for (String baseInterfaceUrl : interfaceUrls) {
                if (url.contains(baseInterfaceUrl)) {
                    return baseInterfaceUrl;
                }
            }
        }

        return "";
    }

    /**
     * Persists the config before applying it, so the next start reloads it. "switch" must be
     * exactly 1 to enable, and a missing array leaves that list empty. Example:
     * {"switch":1,"intf_urls":["/inew/"]} monitors every URL containing /inew/.
     */
    public void applyConfig(JSONObject config) {
        saveConfig(config.toString());
        // Both lists are emptied first, so entries from earlier configs do not accumulate.
        interfaceUrls.clear();
        webviewUrls.clear();

        String value;
        enabled = config.optInt("switch", 0) == 1;
        JSONArray urls = config.optJSONArray("intf_urls");
        synchronized (interfaceUrls) {
            for (int i = 0; urls != null && i < urls.length(); ++i) {
                value = urls.optString(i);
                interfaceUrls.add(value);
            }
        }

        synchronized (webviewUrls) {
            urls = config.optJSONArray("webview_urls");
            for (int i = 0; urls != null && i < urls.length(); ++i) {
                value = urls.optString(i);
                webviewUrls.add(value);
            }
        }
    }
}
