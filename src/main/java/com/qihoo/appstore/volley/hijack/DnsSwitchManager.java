/*
 * Walks each plain-http request through up to three attempts that fall back from DNS to a direct
 * IP and to https. It keeps per-request state in a shared static map. beforePerformRequest must
 * run first for a request: it creates the entry, then uses the number of recorded responses to
 * choose a step. It either leaves the domain in place, rewrites the URL to https after a 3xx, or
 * swaps the host for an alternate IP from ConnectInterceptor while keeping the original Host
 * header. afterPerformRequest records each response and adjusts Volley's retry count, recoverUrl
 * may ask for a new IP and restores the original URL, and onRequestFinished drops the entry.
 */
package com.qihoo.appstore.volley.hijack;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volleypro.interceptor.RequestFinishedEvent;
import com.android.volleypro.toolbox.VolleyHurlStack;
import com.android.volleypro.toolbox.VolleyUtils;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * 域名切换
 **/
public class DnsSwitchManager implements RequestFinishedEvent {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile DnsSwitchManager INSTANCE = null;

    private ConnectInterceptor ipSelector = null;
    /**
     * Shared by every request thread and looked up by the Request's equals and hashCode; an entry
     * is created in beforePerformRequest and removed in onRequestFinished.
     */
    private static final Map<Request, RequestInfo> mRequestInfoMap = new ConcurrentHashMap<Request, RequestInfo>();
    /**
     * Told about each switch to https, with type 1 and the original URL; when null, nobody is
     * told.
     */
    private RedirectCallback listener;

    @Override
    public void onRequestFinished(RequestQueue queue, Request request) {
        if (request != null) {
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState", String
                        .format("onRequestFinished resetURLToOrigin current url:%s", request.getUrl()));

            }
            // Dropping the entry means a later run of the same request starts again at the
            // domain-name attempt.
            mRequestInfoMap.remove(request);
        }
    }

    /**
     * Per-request history: the original URL and its parsed URI, every response in order, and the
     * IP chosen for the direct-IP attempt. The number of recorded responses decides which step
     * beforePerformRequest takes next.
     */
    private static class RequestInfo {
        public URI uri;
        public boolean switched = false;
        private List<ResponseRecord> responses = new ArrayList<ResponseRecord>();
        private String originalUrl;
        private String cacheKey;

        private String selectedIp;

        public RequestInfo(String url, String cacheKey) {
            this.originalUrl = url;
            this.cacheKey = cacheKey;
            // If the URL does not parse, uri stays null and beforePerformRequest then leaves the
            // request unchanged.
            try {
                uri = new URI(url);
            } catch (Exception e) {
                Logger.error("InterceptorURIState", e.toString(), e);
            }
        }

        public void addResponse(ResponseRecord record) {
            // Adds are synchronized on the list itself; the list's size is what moves the request
            // on to its next attempt.
            synchronized (responses) {
                responses.add(record);
            }
        }

        public void setSelectedIp(String selectedIp) {
            this.selectedIp = selectedIp;
        }

        public String getSelectedIp() {
            return selectedIp;
        }
    }

    private boolean tryHttpsRedirect(Request request, ResponseRecord firstHttpResponse) {
        if (!VolleyHurlStack.getInstance().isRedirectHttpVerifyPath(request.getUrl())) {
            return false;
        }

        if (firstHttpResponse == null || firstHttpResponse.response == null) {
            return false;
        }

        StatusLine status = firstHttpResponse.response.getStatusLine();
        if (status != null) {
            if (status.getStatusCode() >= 300 && status.getStatusCode() < 400) {
                // 以下进行协议切换
                if (!firstHttpResponse.uri.getScheme().equals("http")) {
                    // A 3xx that already came over https counts as handled without touching the
                    // URL, so the caller stops there.
                    return true;
                }

                RequestInfo requestInfo = mRequestInfoMap.get(request);
                VolleyUtils.setRequestUrl(request,
                        requestInfo.originalUrl.replaceFirst("http://", "https://"));
                setRetryCount(request, 1);

                if (null != listener) {
                    listener.onRedirect(1, requestInfo.uri.toString());
                }
                // When the redirected attempt had gone to a raw IP, the domain is pinned to that
                // IP so the https connection, which uses the domain name again, reaches the same
                // server.
                if (isIpAddress(firstHttpResponse.uri.getHost())) {
                    setDnsCache(requestInfo.uri.getHost(), firstHttpResponse.uri.getHost());
                }

                return true;

            } else {
                return false;
            }
        }

        return false;

    }

    private boolean switchToNextIp(Request request, ResponseRecord previousHttpResponse) {
        RequestInfo requestInfo = mRequestInfoMap.get(request);

        String previousIp = "";
        List<ResponseRecord> responses = requestInfo.responses;
        if (!responses.isEmpty()) {
            ResponseRecord firstResponse = responses.get(0);
            if (isIpAddress(firstResponse.uri.getHost())) {
                previousIp = firstResponse.uri.getHost();
            }
        }

        String ipAddress = ipSelector.getAlternateIp(requestInfo.uri.getHost(), previousIp);
        if (!TextUtils.isEmpty(ipAddress)) {

            StringBuilder newUrlBuilder = new StringBuilder(requestInfo.originalUrl);
            // Appends with & when the original URL already has a query, otherwise starts one with
            // ?.
            String concat = requestInfo.originalUrl.contains("?") ? "&" : "?";
            newUrlBuilder.append(concat);
            newUrlBuilder.append("bcip=1");
            requestInfo.setSelectedIp(ipAddress);
            // replaceFirst takes the host as a regular expression and swaps only its first match,
            // which in a URL is the authority right after the scheme.
            VolleyUtils.setRequestUrl(request, newUrlBuilder.toString()
                    .replaceFirst(requestInfo.uri.getHost(), ipAddress));

        }
        return false;
    }

    private DnsSwitchManager() {
        // Holds the shared ConnectInterceptor, which supplies and reselects the alternate IPs.
        this.ipSelector = ConnectInterceptor.getInstance();
    }

    public static DnsSwitchManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DnsSwitchManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DnsSwitchManager();
                }
            }
        }

        return INSTANCE;
    }

    public void setListener(RedirectCallback listener) {
        this.listener = listener;
    }

    /**
     * Records the URL actually used and the response, which may be null, for a request already in
     * the map, then sets the retry count from the attempt number. After the second attempt it is 1
     * on a 3xx and 2 otherwise; after a fourth or later it is 2; after the first and third it is
     * left alone. Any exception, such as a URL that no longer parses, is logged and nothing is
     * recorded.
     */
    public void afterPerformRequest(Request request, HttpResponse response) {
        try {
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState",
                        String.format("afterPerformRequest url:%s", request.getUrl()));
            }
            RequestInfo requestInfo = mRequestInfoMap.get(request);

            if (requestInfo != null) {
                requestInfo.addResponse(new ResponseRecord(new URI(request.getUrl()), response));
                if (requestInfo.responses.size() == 2) {
                    // 第二次访问
                    if (response != null && response.getStatusLine() != null
                            && response.getStatusLine().getStatusCode() >= 300
                            && response.getStatusLine().getStatusCode() < 400) {
                        // 第二次访问结果是重定向，我们还是走第一次重定向的结果
                        setRetryCount(request, 1);
                    } else {
                        setRetryCount(request, 2);
                    }
                } else if (requestInfo.responses.size() > 3) {
                    setRetryCount(request, 2);
                }
            }
        } catch (Exception e) {
            Logger.error("InterceptorURIState", e.getLocalizedMessage(), e);
        }
    }

    /**
     * headers must be a mutable map; on rewritten attempts the original host name is put as Host,
     * so a URL whose host is now an IP still names the site.
     */
    public void beforePerformRequest(Request request, Map<String, String> headers) {
        if (Logger.isDebug()) {
            Logger.debug("InterceptorURIState",
                    String.format("beforePeformRequest origin url:%s", request.getUrl()));
        }

        // Only the first call for a request creates its entry, capturing the URL before any
        // rewrite; later calls reuse it.
        RequestInfo requestInfo = mRequestInfoMap.get(request);
        if (requestInfo == null) {
            requestInfo = new RequestInfo(request.getUrl(), request.getCacheKey());
            mRequestInfoMap.put(request, requestInfo);
        }

        // https and update-check URLs are never rewritten, though their responses are still
        // recorded; once tryHttpsRedirect has switched a request to https, every later attempt of
        // it returns here too.
        if (request.getUrl().startsWith("https://") || isUpdateRequest(request.getUrl())) {
            return;
        }

        if (requestInfo.uri == null) {
            return;
        }

        if (requestInfo.responses.isEmpty()) {
            // 第一次都是走域名
            headers.put("Host", requestInfo.uri.getHost());
            postStatEvent(request.getUrl(), "domain", null);
        } else if (requestInfo.responses.size() == 1) {
            // 第二次走IP
            ResponseRecord reponse = requestInfo.responses.get(0);

            if (reponse != null) {
                // A 3xx on the domain attempt goes straight to https and returns before the Host
                // header is set; otherwise this attempt moves to an alternate IP.
                if (tryHttpsRedirect(request, reponse)) {
                    postStatEvent(request.getUrl(), "domain_https", null);
                    return;
                }

                switchToNextIp(request, reponse);
                // The selected IP is null here when switchToNextIp found none, and the URL is then
                // left as it was.
                postStatEvent(request.getUrl(), "ip", requestInfo.getSelectedIp());
            }
            headers.put("Host", requestInfo.uri.getHost());
        } else if (requestInfo.responses.size() == 2) {
            // 第三次走https
            ResponseRecord reponse = requestInfo.responses.get(1);
            // Only a 3xx on the direct-IP attempt changes the third attempt; from a fourth attempt
            // on, no branch matches and URL and headers stay as they are.
            if (reponse != null && tryHttpsRedirect(request, reponse)) {
                postStatEvent(request.getUrl(), "ip_https", requestInfo.getSelectedIp());
            }
            headers.put("Host", requestInfo.uri.getHost());
        }

        if (Logger.isDebug()) {
            Logger.debug("InterceptorURIState",
                    String.format("beforePeformRequest new url:%s", request.getUrl()));
        }
    }

    /**
     * Looks at the direct-IP attempt, recorded second. If it got no response or an abnormal
     * status, ConnectInterceptor is told to reselect away from the chosen IP. The original URL is
     * restored in every case. Example: a 500 from the IP triggers a reselect, while 200, 403 or
     * 302 do not.
     */
    public void recoverUrl(Request request) {
        if (request != null) {
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState",
                        String.format("recoverUrl resetURLToOrigin current url:%s", request.getUrl()));

            }

            RequestInfo info = mRequestInfoMap.get(request);
            // Exactly two recorded responses are required, so this method never reselects after a
            // third or later attempt.
            if (info != null && info.responses.size() == 2) {

                ResponseRecord second = info.responses.get(1);
                if (second != null) {
                    boolean isReselect = true;
                    if (second.response != null) {
                        StatusLine status = second.response.getStatusLine();
                        if (status != null) {
                            isReselect = isAbnormalStatus(status.getStatusCode());
                        }
                    }
                    if (isReselect) {
                        ipSelector.reselectTargetIp(info.getSelectedIp(), false);
                        postStatEvent(request.getUrl(), "ip_reselect", info.getSelectedIp());
                    }
                }
            }
            resetUrlToOrigin(request);
        }
    }

    /**
     * Everything except 200, 403 and the 3xx range counts as abnormal; for example 404 and 502 are
     * abnormal, 302 is not.
     */
    private boolean isAbnormalStatus(int statusCode) {
        return statusCode != 200 && statusCode != 403 && (statusCode < 300 || statusCode >= 400);
    }

    /**
     * Puts back the URL captured when the entry was created, undoing any IP or https rewrite; a
     * request with no entry is left as is.
     */
    public void resetUrlToOrigin(Request request) {
        RequestInfo info = mRequestInfoMap.get(request);
        if (info != null) {
            String cache = info.originalUrl;
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState",
                        "resetURLToOrigin1 request  getCacheKey = " + request.getCacheKey());
            }

            VolleyUtils.setRequestUrl(request, cache);
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState",
                        "resetURLToOrigin2 request  getCacheKey = " + request.getCacheKey());
            }
        } else {
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState",
                        "resetURLToOrigin3 mRequestInfoMap.get(request)  == null");
            }
        }
    };

    /**
     * Writes host → ip into InetAddress's private static address cache by reflection, so later
     * lookups of host return that IP. The cache's put takes an extra int on API 21 and up, passed
     * as 0. Being static synchronized, writes from different threads go one at a time; each caught
     * failure is only logged in debug builds.
     */
    private static synchronized void setDnsCache(String host, String ip) {
        try {
            Class<?> inetAddressClass = InetAddress.class;
            Field addressCacheField = inetAddressClass.getDeclaredField("addressCache");
            addressCacheField.setAccessible(true);
            // The field is static, so the object passed to get is ignored.
            Object addressCache = addressCacheField.get(inetAddressClass);
            Class<?> addressCacheClass = addressCache.getClass();
            Method putMethod = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                putMethod = addressCacheClass.getDeclaredMethod("put", String.class, int.class,
                        InetAddress[].class);
            } else {
                putMethod = addressCacheClass.getDeclaredMethod("put", String.class,
                        InetAddress[].class);
            }
            putMethod.setAccessible(true);

            // Splits the dotted address into four octets; a "*" octet, which isIpAddress accepts,
            // makes parseInt throw NumberFormatException, caught by the IllegalArgumentException
            // handler.
            String[] ipPosition = ip.split("\\.");
            byte[] ipByte = new byte[4];
            if (ipByte.length <= 0) {
                if (Logger.isDebug()) {
                    Logger.debug("InterceptorURIState",
                            String.format("setDNSCache host:%s,ip:%s", host, ip));
                }
            }
            for (int b = 0; b < ipByte.length; ++b) {
                // Masking keeps the low 8 bits, so 200 is stored as the byte -56, the same bits
                // getByAddress expects.
                ipByte[b] = (byte) (Integer.parseInt(ipPosition[b]) & 0xff);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                putMethod.invoke(addressCache, host, 0, new InetAddress[] {
                    InetAddress.getByAddress(ipByte)
                });
            } else {
                putMethod.invoke(addressCache, host, new InetAddress[] {
                    InetAddress.getByAddress(ipByte)
                });
            }

            // Resolves the host again only to log which address the cache now gives back.
            final InetAddress resolveByIP = InetAddress.getByName(host);
            if (Logger.isDebug()) {
                Logger.debug("InterceptorURIState",
                        String.format("setDNSCache host:%s,ip:%s,dns ip:%s", host, ip,
                                resolveByIP.getHostAddress()));
            }
        } catch (NoSuchFieldException e) {
            if (Logger.isDebug()) {
                Logger.debugError("InterceptorURIState", e.getLocalizedMessage(), e);
            }
        } catch (UnknownHostException e) {
            if (Logger.isDebug()) {
                Logger.debugError("InterceptorURIState", e.getLocalizedMessage(), e);
            }
        } catch (InvocationTargetException e) {
            if (Logger.isDebug()) {
                Logger.debugError("InterceptorURIState", e.getLocalizedMessage(), e);
            }
        } catch (NoSuchMethodException e) {
            if (Logger.isDebug()) {
                Logger.debugError("InterceptorURIState", e.getLocalizedMessage(), e);
            }
        } catch (IllegalAccessException e) {
            if (Logger.isDebug()) {
                Logger.debugError("InterceptorURIState", e.getLocalizedMessage(), e);
            }
        } catch (IllegalArgumentException e) {
            if (Logger.isDebug()) {
                Logger.debugError("InterceptorURIState", e.getLocalizedMessage(), e);
            }
        }
    }

    private boolean isIpAddress(String value) {
        String ip = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        Pattern pattern = Pattern.compile(ip);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    private void setRetryCount(Request request, int count) {
        // Changes the count only for a DefaultRetryPolicy; other policies are left untouched.
        RetryPolicy retryPolicy = request.getRetryPolicy();
        if (retryPolicy instanceof DefaultRetryPolicy) {
            VolleyUtils.setCurrentRetryCount(request, count);
        }
    }

    /**
     * One attempt: the URI actually requested, possibly rewritten to an IP or https, and its
     * response, which may be null.
     */
    private static class ResponseRecord {
        public final URI uri;
        public final HttpResponse response;

        public ResponseRecord(URI uri, HttpResponse response) {
            this.uri = uri;
            this.response = response;
        }
    }

    /**
     * Returns the URI parsed from the request's original URL, or null when the request has no
     * entry or that URL did not parse.
     */
    public URI getOriginUri(Request request) {
        RequestInfo requestInfo = mRequestInfoMap.get(request);
        if (null != requestInfo) {
            return requestInfo.uri;
        } else {
            return null;
        }
    }

    private boolean isUpdateRequest(String url) {
        // Matched case-insensitively anywhere in the URL.
        return !TextUtils.isEmpty(url) && url.toLowerCase().contains("appstore/getisupdate");
    }

    private void postStatEvent(String url, String action, String ip) {
        // Only the first page of the recommended-apps list is reported to statistics; other URLs
        // are only logged in debug builds.
        if (!TextUtils.isEmpty(url) && url.contains("inew/getRecomendApps")
                && url.contains("&page=1")) {
            StatHelper.reportEventWithLevel("web_access", action, ip, null, null,
                    QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
        }

        if (Logger.isDebug()) {
            Logger.debug("InterceptorURIState", "statEventPost url = " + url
                    + " action = " + action + " ip = " + ip);
        }
    }

    /**
     * The https switch in tryHttpsRedirect is the only caller, always with type 1.
     */
    public interface RedirectCallback {
        void onRedirect(int type, String url);
    }
}
