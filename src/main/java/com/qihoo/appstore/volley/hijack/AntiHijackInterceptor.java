/*
 * Detects tampered plain-HTTP responses and feeds request and response events to DNS/IP switching
 * for Volley. Before a request is sent, onRequestInterceptor adds X-ENC-V and X-ENC-TS headers to
 * URLs that AntiHijackConfig marks as checked, and records the timestamp in a per-thread
 * PendingRequest. After a 200 response, onResponseInterceptor reads that record back on the same
 * thread and compares the decrypted X-ENC-S header with an MD5 of the body, a device salt and the
 * timestamp. On a mismatch it queues a background report and throws HttpsRetryException. Both
 * hooks also pass the request to DnsSwitchManager, which calls back into onRedirect; refresh
 * pushes the check-URL and gzip-domain lists to VolleyHurlStack and reloads the key data.
 */
package com.qihoo.appstore.volley.hijack;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.interceptor.RecoverUrlInterceptor;
import com.android.volleypro.interceptor.RequestInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptor;
import com.android.volleypro.interceptor.ResponseInterceptorUserData;
import com.android.volleypro.toolbox.HttpsRetryException;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.android.volleypro.toolbox.VolleyHurlStack;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.productdatainfo.url.UrlParams;
import com.qihoo.utils.AppInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.NetUrlUtils;
import com.qihoo.utils.crypto.Decrypter;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * HTTP 劫持拦截器。
 */

public class AntiHijackInterceptor implements RecoverUrlInterceptor,
        RequestInterceptor,
        ResponseInterceptor,
        DnsSwitchManager.RedirectCallback {

    private ConnectInterceptor configStore = ConnectInterceptor.getInstance();

    private DnsSwitchManager ipSelector;                        //域名 IP 切换类
    private final AntiHijackConfig httpVerifyConfig;          //防劫持验证配置
    /**
     * Carries the timestamp and URL from checkRequestUrl to isHijacked, so it only works because
     * both interceptors run for one request on the same thread; debug builds assert this.
     */
    private final ThreadLocal<PendingRequest> requestHolder;  //请求参数线程局部变量
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AntiHijackInterceptor sInstance = null;

    public AntiHijackInterceptor() {
        ipSelector = DnsSwitchManager.getInstance();
        httpVerifyConfig = new AntiHijackConfig();
        httpVerifyConfig.init();
        requestHolder = new ThreadLocal<>();
        // Registers this object as DnsSwitchManager's redirect callback, so reports raised there
        // also go through onRedirect.
        ipSelector.setListener(this);
    }

    public static AntiHijackInterceptor getInstance() {
        if (sInstance == null) {
            synchronized (AntiHijackInterceptor.class) {
                if (sInstance == null) {
                    sInstance = new AntiHijackInterceptor();
                }
            }
        }
        return sInstance;
    }

    //更新接口本地切换和Gzip配置，并重新加载防劫持校验数据
    public void refresh() {
        //更新接口本地切换和Gzip配置
        updateConfig2(null, null);
        // The check data is the stored key (with its version) and the checked urls.
        httpVerifyConfig.loadConfigVersion();
        httpVerifyConfig.loadCheckUrls();
    }

    @Override
    public void onRequestInterceptor(Request request, Map<String, String> headerMap) {
        try {
            //请求劫持校验处理
            if (!UrlBuilder.debug && UrlFilter.filterPname.equals(AppInfo.getPname())) {
                // Signing happens only in non-debug builds and only when the running package
                // equals UrlFilter.filterPname; in any other case no pending record is stored, and
                // the response check later finds nothing to compare.
                checkRequestUrl(request, headerMap);
            }
            //域名IP切换处理
            ipSelector.beforePerformRequest(request, headerMap);

        } catch (Exception e) {
            // A failure in either step is logged and swallowed, so the request still goes out,
            // possibly without the signing headers.
            Logger.error("ConnectInterceptor", e.toString());
        }
    }

    @Override
    public void onResponseInterceptor(Request request, HttpResponse response, Map<String, String> headerMap, byte[] body, ResponseInterceptorUserData responseInterceptorUserData) {
        boolean isHijacked = false;
        // Only 200 responses in non-debug builds are verified; any other status passes through
        // unchecked.
        if (!UrlBuilder.debug && response != null && response.getStatusLine() != null &&
                response.getStatusLine().getStatusCode() == 200) {
            isHijacked = isHijacked(request, response, body);
        }
        // Runs before the exception below, so DnsSwitchManager sees every response, including ones
        // judged hijacked.
        ipSelector.afterPerformRequest(request, response);

        //回包被劫持时抛出异常以重试
        if (isHijacked) {
            // By this point isHijacked has already queued the report, so the hijack is reported
            // whatever happens to the retried request.
            throw new HttpsRetryException("Http Error body is Hijacked");
        }
    }

    @Override
    public void onInterceptor(Request req) {
        // Only hands the request to DnsSwitchManager.recoverUrl; no hijack checking runs on this
        // hook.
        ipSelector.recoverUrl(req);
    }

    /**
     * Holds one signed request for the current thread. The timestamp is the exact value sent in
     * X-ENC-TS and must be reused when the response signature is checked.
     */
    public class PendingRequest {//HTTP验证请求对象
        final long timestamp;
        final String url;
        final long threadId;

        PendingRequest(long aTimestamp, String aUrl, long aThreadId) {
            this.timestamp = aTimestamp;
            this.url = aUrl;
            this.threadId = aThreadId;
        }
    }


    /**
     * 处理请求时的劫持拦截器处理逻辑，为需校验的请求添加劫持校验头并记录请求
     *
     * @param aRequest        请求对象
     * @param aResponseHeader 请求头
     */
    private void checkRequestUrl(Request aRequest, Map<String, String> aResponseHeader) {
        //只校验 http 请求
        String aUrl = aRequest.getUrl();
        // Any URL that starts with https is skipped, so secure requests never get signing headers
        // or a pending record.
        if (aUrl.startsWith("https")) {
            return;
        }


        // A listed URL gets X-ENC-V set to the config version and X-ENC-TS set to the current time
        // in milliseconds. Any other URL clears the thread's record, so a later response cannot be
        // checked against a stale timestamp.
        if (httpVerifyConfig.shouldCheckUrl(aUrl)) {

            final long timestamp = System.currentTimeMillis();

            addTimestampHeaders(aResponseHeader, timestamp);
            if (!aUrl.contains("m2=")) {
                if (Logger.isDebug()) {
                    new RuntimeException("beforeConnect url without m2");
                }
            }
            requestHolder.set(new PendingRequest(timestamp, aUrl, Thread.currentThread().getId()));
        } else {
            requestHolder.set(null);
        }

    }

    /**
     * 为请求增加劫持验证
     *
     * @param aHeaders   请求头
     * @param aTimestamp 时间戳
     */
    public void addTimestampHeaders(Map<String, String> aHeaders, long aTimestamp) {
        // The timestamp written here has to be the value later passed to verifySignature, because
        // it is part of the MD5 input.
        aHeaders.put("X-ENC-V", String.valueOf(httpVerifyConfig.configVersion));
        aHeaders.put("X-ENC-TS", String.valueOf(aTimestamp));
    }

    /**
     * 处理返回时的劫持拦截器处理逻辑，校验回包签名，被劫持时上报。
     *
     * @param aRequest        请求
     * @param aResponse       返回
     * @param aResponseHeader 返回的 body
     * @return 被劫持返回 true，否则返回 false
     */
    private boolean isHijacked(Request aRequest,
                               HttpResponse aResponse,
                               byte[] aResponseHeader) {

        //只校验 http 请求
        String url = aRequest.getUrl();
        if (url.startsWith("https://")) {
            return false;
        }
        // A null body leaves nothing to verify, so it counts as not hijacked.
        if (aResponseHeader == null) {
            return false;
        }

        // The URL is checked against the config again, so a response is verified only when the
        // config lists it and a pending record exists.
        boolean useHttpVerify = httpVerifyConfig.shouldCheckUrl(url);
        if (Logger.isDebug()) {
            Logger.debug("ConnectInterceptor", "checkResponseAntiHijack useHttpVerify=" + useHttpVerify);
        }
        if (useHttpVerify) {
            PendingRequest pendingRequest = requestHolder.get();


            // No record means checkRequestUrl did not sign this request, for example because the
            // package filter failed, so the response is accepted.
            if (pendingRequest == null) {
                return false;
            } else {
                if (Logger.isDebug()) {
                    // Debug builds crash when the record came from another thread, because the
                    // stored timestamp would then belong to a different request.
                    if (Thread.currentThread().getId() != pendingRequest.threadId) {
                        throw new RuntimeException("thread id is not same");
                    }
                }


                String content = null;
                try {
                    content = new String(aResponseHeader, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Header names are case-insensitive (a server or proxy may send "X-Enc-S").
                Map<String, String> headMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                Header[] headers = aResponse.getAllHeaders();
                for (Header header : headers) {
                    headMap.put(header.getName(), header.getValue());
                }

                // A true result means hijacked, because the signature is missing or wrong. The
                // original URI is reported, not any IP-substituted one, with hijackType 0.
                boolean useOriginal = verifySignature(pendingRequest.url,
                        headMap,
                        content,
                        pendingRequest.timestamp);
                if (useOriginal) {
                    onRedirect(0, ipSelector.getOriginUri(aRequest).toString());
                }
                return useOriginal;
            }
        }
        return false;
    }

    /**
     * 获取当前返回头的验证信息
     *
     * @param aHeaders 返回头
     * @return 解密后的校验值
     */
    private String getSigHeader(Map<String, String> aHeaders) {
        // The lookup goes through the case-insensitive map built in isHijacked. It returns null
        // when the header is absent, and verifySignature treats that as hijacked.
        String sig = aHeaders.get("X-ENC-S");
        if (sig != null) {
            Logger.debug("ConnectInterceptor", "getSigHeader " + sig.length() + " " + sig);
            //验证签名的尺寸是可以预期的
            if (!UrlBuilder.debug) {
                Logger.ensure(sig.length() == 172);
            }
            Decrypter decrypter = new Decrypter();
            // Decrypts with the public key held by AntiHijackConfig; the plaintext is what
            // verifySignature compares against its own MD5.
            decrypter.setKey(httpVerifyConfig.publicKey);
            sig = decrypter.decrypt(sig);
        }
        return sig;
    }

    /**
     * 核验返回结果是否被劫持
     *
     * @param aUrl     请求地址
     * @param aHeaders 返回头
     * @param aBody    返回的body正文
     * @param aRequest 请求时间戳
     * @return 如果被劫持返回true, 否则返回false
     */
    public boolean verifySignature(String aUrl,
                                   Map<String, String> aHeaders,
                                   String aBody,
                                   long aRequest) {

        // An empty body or an unsupported device is never reported as hijacked; such responses
        // skip verification entirely.
        if (TextUtils.isEmpty(aBody)) {
            return false;
        }
        if (!NetUrlUtils.isSupportedDevice()) {
            return false;
        }
        String signature = getSigHeader(aHeaders);
        // A missing or empty signature header counts as hijacked, so the caller reports it and
        // throws for a retry.
        if (TextUtils.isEmpty(signature)) {
            if (Logger.isDebug()) {
                Logger.error("ConnectInterceptor", "fail 7 " + aUrl);
            }
            return true;
        }
        // Example: body "ok", salt S and timestamp 12345 are joined into "okS12345" and hashed.
        // The decrypted header must equal that digest exactly, including case.
        String md5 = aBody + DeviceInfo.getSalt(4) + aRequest;
        String sig = Md5Utils.getMd5(md5);
        if (!TextUtils.isEmpty(sig) && signature.equals(sig)) {
            if (Logger.isDebug()) {
                Logger.debug("ConnectInterceptor", "success " + NetUrlUtils.getUrlPath(aUrl) + " " + signature);
            }
        } else {
            if (Logger.isDebug()) {
                Logger.warn("ConnectInterceptor", "fail 1 " + NetUrlUtils.getUrlPath(aUrl));
                Logger.warn("ConnectInterceptor", "fail 2 " + aBody.length() + " " + aBody);
                Logger.warn("ConnectInterceptor", "fail 3 " + DeviceInfo.getSalt(4));
                Logger.warn("ConnectInterceptor", "fail 4 " + aRequest);
                Logger.warn("ConnectInterceptor", "fail 5 " + signature);
                Logger.warn("ConnectInterceptor", "fail 6 " + sig);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRedirect(final int hijackType, final String url) {
        try {
            // The report runs on a background executor because it sends a synchronous stat
            // request. Only exceptions from submitting the task are caught here.
            BackgroundExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //上报被劫持的地址
                    final String infoUrl = UrlBuilder.statInfoHost + "appstore/info.htm?";
                    URI u = URI.create(url);
                    String host = u.getHost();
                    StringBuilder builder = new StringBuilder(infoUrl);
                    // Builds info.htm?jackUrl=<encoded host+path>&jackHost=<IP for the
                    // host>&hijackType=N, followed by the common parameters. The hijacked URL's
                    // own query string is not included.
                    builder.append("jackUrl=")
                            .append(URLEncoder.encode(u.getHost() + u.getPath()))
                            .append("&jackHost=").append(NetUrlUtils.getHostIp(host))
                            .append("&hijackType=" + hijackType)
                            .append(UrlParams.getCommonParams(builder.toString()));
                    Logger.debug("ConnectInterceptor", "jackUrl " + builder.toString());

                    // Sent synchronously inside the background task; the response is not examined.
                    StringRequest request = new StringRequest(UrlBuilder.buildStatUrl(builder.toString()), null, null);
                    VolleyHttpClient.getInstance().getSyncJsonResponseData(request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty arguments take priority, while null or empty ones fall back to the stored JSON
     * lists. Each entry of AntiHijackConfig.checkPaths is appended if it is absent, so those paths
     * stay checked even when the stored list is empty.
     */
    private void updateConfig2(List<String> checkUrls, List<String> gzipDomains) {
        List<String> checkUrlsConfig = new ArrayList<>();
        if (checkUrls != null && !checkUrls.isEmpty()) {
            checkUrlsConfig.addAll(checkUrls);
        } else {
            // Stored entries come back lowercased from parseJsonList, while entries passed in are
            // copied as given.
            checkUrlsConfig = parseJsonList(AntiHijackConfig.getCheckUrls(""));
        }
        for (String path : AntiHijackConfig.checkPaths) {
            if (!checkUrlsConfig.contains(path)) {
                checkUrlsConfig.add(path);
            }
        }


        List<String> gzipDomainsConfig = new ArrayList<>();
        if (gzipDomains != null && !gzipDomains.isEmpty()) {
            gzipDomainsConfig.addAll(gzipDomains);
        } else {
            gzipDomainsConfig.addAll(parseJsonList(AntiHijackConfig.getGzipDomains("")));
        }

        // Both lists are replaced together in VolleyHurlStack; refresh passes null for both, so
        // only stored values and checkPaths are used.
        VolleyHurlStack.getInstance().updateConfig(checkUrlsConfig, gzipDomainsConfig);
    }


    /**
     * Returns a new mutable list, and empty or malformed JSON yields an empty list. Example:
     * ["/A", "", "b"] gives ["/a", "b"].
     */
    private List<String> parseJsonList(String jsonString) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    String string = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(string)) {
                        result.add(string.toLowerCase());
                    }
                }
            }

        }
        return result;
    }

}
