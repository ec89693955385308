/*
 * Builds and edits URL query strings and manages WebView cookies and page loading for the SDK.
 * replaceQueryParam strips a key through removeQueryParam and then appends it, and
 * appendCommonParams uses it to put device, SDK, host app and OS fields on a URL. addQueryParam
 * only appends when the key is absent, and the bind URL builders use it. The cookie helpers set or
 * expire cookies for one fixed domain and flush them through CookieSyncManager, and the WebView
 * helpers log exceptions instead of throwing.
 */
package com.qihoo.answer.sdk.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.ApkUtils;
import com.qihoo.utils.AppContextHolder;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebUtils {

    /**
     * A null url comes back unchanged. Each field goes through replaceQueryParam, so a value
     * already in the url is replaced, not duplicated, and a field whose value is null leaves the
     * url as it is.
     */
    public static String appendCommonParams(String url) {
        if (url != null) {
            Context context = AppContextHolder.getContext();
            String version = AnswerSDK.ANSWER_SDK_VERSION_CODE;
            String device = AnswerSDK.getHostM2();
            String channel = AnswerSDK.getHostCh();
            String apkid = context.getPackageName();
            String versionHost = String.valueOf(ApkUtils.getPackageVersionCode(context, context.getPackageName()));
            String os = String.valueOf(Build.VERSION.SDK_INT);
            String mem = AnswerSDK.getMemTotal();

            url = replaceQueryParam(url, "m2", device);
            url = replaceQueryParam(url, "version_sdk", version);
            url = replaceQueryParam(url, "ch_host", channel);
            url = replaceQueryParam(url, "apkid", apkid);
            url = replaceQueryParam(url, "version_host", versionHost);
            url = replaceQueryParam(url, "os", os);
            url = replaceQueryParam(url, "MemTotal", mem);
        }

        return url;
    }

    public static String replaceQueryParam(String originUrl, String key, String value) {

        if (originUrl == null || key == null || value == null) {
            return originUrl;
        }

        // Removal matches the key ignoring case, but the check below is case-sensitive. If the key
        // is still there after removal, for example after a parse failure, the url is returned as
        // is. With key m2 and value new, /p?x=1&m2=old becomes /p?x=1 and then /p?x=1&m2=new.
        originUrl = removeQueryParam(originUrl, key);

        String firstKey = String.format("?%s=", key);
        String remKey = String.format("&%s=", key);

        if (originUrl.contains(firstKey) || originUrl.contains(remKey)) {
            return originUrl;
        }

        StringBuilder url = new StringBuilder(originUrl);
        if (!originUrl.contains("?")) {
            url.append("?");
        }
        String temp = url.toString();
        // The separator is skipped when the url already ends with ? or &, so neither is doubled.
        if (!temp.endsWith("?") && !temp.endsWith("&")) {
            url.append("&");
        }
        url.append(key).append("=").append(value);
        return url.toString();
    }

    /**
     * Unlike replaceQueryParam, an existing key wins here: the url comes back unchanged if it
     * already has ?key= or &key=. Values are appended exactly as given, so callers must encode
     * them.
     */
    public static String addQueryParam(String originUrl, String key, String value) {

        if (originUrl == null || key == null || value == null) {
            return originUrl;
        }

        String firstKey = String.format("?%s=", key);
        String remKey = String.format("&%s=", key);

        if (originUrl.contains(firstKey) || originUrl.contains(remKey)) {
            return originUrl;
        }

        StringBuilder url = new StringBuilder(originUrl);
        if (!originUrl.contains("?")) {
            url.append("?");
        }
        String temp = url.toString();
        if (!temp.endsWith("?") && !temp.endsWith("&")) {
            url.append("&");
        }
        url.append(key).append("=").append(value);
        return url.toString();
    }

    public static String removeQueryParam(String url, String key) {


        // An empty url or key gives null, not the input.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {

            // Quick pre-check: a url that doesn't contain the key text anywhere is returned
            // without parsing.
            if (url.contains(key)) {

                // Any parse or build error falls through to returning the url unchanged.
                try {
                    Uri uri = Uri.parse(url);
                    Set<String> paramNames = uri.getQueryParameterNames();

                    if (paramNames != null && paramNames.size() > 0) {
                        // The kept parameters are rebuilt from a HashMap, so their order is not
                        // preserved. Only the first value of a repeated name survives, because
                        // getQueryParameter returns the first one.
                        Map<String, String> params = new HashMap<>();
                        for (String paramName : paramNames) {
                            if (!TextUtils.isEmpty(paramName) && !key.equalsIgnoreCase(paramName)) {

                                // Values come back decoded. They are encoded again when the
                                // query is rebuilt.
                                String paramValue = uri.getQueryParameter(paramName);
                                params.put(paramName, paramValue);
                            }
                        }

                        StringBuilder paramBuilder = new StringBuilder();
                        Set<Map.Entry<String, String>> paramEntrySet = params.entrySet();
                        for (Map.Entry<String, String> entry : paramEntrySet) {
                            String paramName = entry.getKey();
                            String paramValue = entry.getValue();

                            if (!TextUtils.isEmpty(paramBuilder)) {
                                paramBuilder.append("&");
                            }
                            paramBuilder.append(Uri.encode(paramName)).append("=").append(Uri.encode(paramValue));
                        }

                        // encodedQuery replaces only the query; scheme, host, path and fragment
                        // come from the parsed uri.
                        Uri uri1 = uri.buildUpon().encodedQuery(paramBuilder.toString()).build();
                        return uri1.toString();
                    }

                } catch (Exception e) {
                }
            }
        } else {
            url = null;
        }
        return url;
    }

    public static String buildBindUrl(String userId, String questionId, String question, String timestamp, String name, String avatar) {
        String bindUrl = AnswerSDK.getBindUrl();
        // Falls back to a built-in bind address when none is configured.
        String url = TextUtils.isEmpty(bindUrl) ? "https://answer.example/user/active" : bindUrl;

        url = WebUtils.addQueryParam(url, "qid", questionId);
        // Free-text fields go through safeEncode because addQueryParam appends raw text. qid, t
        // and channel are appended as given, and any null value is skipped.
        url = WebUtils.addQueryParam(url, "q", AnswerSDK.safeEncode(question));
        url = WebUtils.addQueryParam(url, "t", timestamp);
        url = WebUtils.addQueryParam(url, "name", AnswerSDK.safeEncode(name));
        url = WebUtils.addQueryParam(url, "avatar", AnswerSDK.safeEncode(avatar));
        url = WebUtils.addQueryParam(url, "jumpurl", AnswerSDK.safeEncode(AnswerSDK.getDatiUrl(userId)));
        url = WebUtils.addQueryParam(url, "channel", AnswerSDK.getHostCh());
        AnswerLogUtils.d(url);
        return url;
    }

    public static String buildBindUrlWithParams(Map<String, String> params) {
        String bindUrl = AnswerSDK.getBindUrl();
        String url = TextUtils.isEmpty(bindUrl) ? "https://answer.example/user/active" : bindUrl;
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);

                // Empty or null values are left out, and keys are added in the map's iteration
                // order.
                if (!TextUtils.isEmpty(value)) {
                    url = WebUtils.addQueryParam(url, key, value);
                }
            }
        }

        // Appended last; if params already held a channel key, addQueryParam keeps that value.
        url = WebUtils.addQueryParam(url, "channel", AnswerSDK.getHostCh());
        return url;
    }

    public static void clearCookies(Context context) {
        try {
            // createInstance must run before CookieSyncManager.getInstance, which the sync call
            // below depends on.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {

                //查询该域名下所有cookie
                String cookies = cookieManager.getCookie(".answer.example");

                if (cookies != null) {
                    //让每个cookie都过期
                    for (String cookie : cookies.split(";")) {
                        // getCookie returns name=value pairs separated by semicolons. Only the
                        // text before the first = is kept, and each name is set again with an
                        // expiry in the past so the store drops it.
                        String[] two = cookie.split("=");
                        cookieManager.setCookie(".answer.example", two[0] + "=delete; Expires=Wed, 31 Dec 1970 23:59:59 GMT; path=/; domain=.answer.example");
                    }
                    CookieSyncManager.getInstance().sync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoginCookies(Context context, String token, String userId) {

        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {

            final long now = System.currentTimeMillis();
            // 7*24*60*60*1000 is 604800000 ms, which fits in an int, so the product does not
            // overflow. It matches Max-Age=604800 seconds below.
            final Date expires = new Date(now + 7 * 24 * 60 * 60 * 1000);

            // Token and user id share one expiry and domain, and the single sync call flushes
            // both.
            cookieManager.setCookie(".answer.example", "token=" + token + "; " + "expires=" + expires.toGMTString() + "; Max-Age=604800; path=/; domain=.answer.example");
            cookieManager.setCookie(".answer.example", "userid=" + userId + "; " + "expires=" + expires.toGMTString() + "; Max-Age=604800; path=/; domain=.answer.example");

            CookieSyncManager.getInstance().sync();
        }
    }

    public static void clearWebHistory(WebView webView) {
        if (webView != null) {
            try {
                // Errors are logged, not rethrown, so callers need no try block.
                webView.clearHistory();
            } catch (Exception e) {
                AnswerLogUtils.d(e.getMessage());
            }
        }
    }

    public static void loadUrl(WebView webview, String url) {
        if (webview == null) {
            AnswerLogUtils.d("webview is NULL");
            return;
        }
        try {
            AnswerLogUtils.d("loadURL:" + url);
            webview.loadUrl(url);
        } catch (Exception e) {
            AnswerLogUtils.d(e.getMessage());
        }
    }
}
