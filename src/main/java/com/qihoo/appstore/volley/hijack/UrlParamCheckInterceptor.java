/*
 * Checks every outgoing URL in debug builds only: it stops with an Error when a query parameter
 * name appears more than once, then passes the URL to ListUtils.checkUrl. In release builds the
 * hook does nothing.
 */
package com.qihoo.appstore.volley.hijack;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volleypro.interceptor.RequestInterceptor;
import com.qihoo.utils.Logger;
import com.qihoo.utils.ListUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 请求网址参数合法性检测
 **/
public class UrlParamCheckInterceptor implements RequestInterceptor {

    private static final UrlParamCheckInterceptor instance = new UrlParamCheckInterceptor();

    public static UrlParamCheckInterceptor getInstance() {
        return instance;
    }

    @Override
    public void onRequestInterceptor(Request request, Map<String, String> headers) {
        if (Logger.isDebug()) {
            final String url = request.getUrl();
            String duplicateParameters = findDuplicateParams(url);
            if (!TextUtils.isEmpty(duplicateParameters)) {
                // An Error rather than an exception, so handlers catching Exception do not absorb
                // it and the duplicate surfaces at once.
                throw new Error("UrlParamCheckInterceptor.jva url DuplicateParameters: " + duplicateParameters);
            }

            ListUtils.checkUrl(url);
        }
    }

    /**
     * Groups query parameters by name and lists every pair of each name seen twice or more, after
     * one origin-url line. Example: ?a=1&b=2&a=3 yields the origin url line, then "[
     * duplicateParameters a=1 ]" and "[ duplicateParameters a=3 ]". Returns "" when there are no
     * duplicates or the URL is not a valid URI; names come out in HashMap order.
     */
    private String findDuplicateParams(String url) {
        StringBuilder duplicateParameters = new StringBuilder();
        boolean hasDuplicate = false;
        try {
            Map<String, List<NameValuePair>> map = new HashMap<String, List<NameValuePair>>();
            // Parses the URI's raw query, decoding names and values as UTF-8; each pair is then
            // logged.
            List<NameValuePair> pairs = URLEncodedUtils.parse(new URI(url), "UTF-8");
            for (NameValuePair p : pairs) {
                Log.d("url_parameters_check", "paramters name =" + p.getName() + " value= "
                        + p.getValue());
                if (map.get(p.getName()) == null) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(p);
                    map.put(p.getName(), params);
                } else {
                    map.get(p.getName()).add(p);
                }
            }

            Set<Map.Entry<String, List<NameValuePair>>> entrySet = map.entrySet();
            for (Map.Entry<String, List<NameValuePair>> entry : entrySet) {
                if (entry.getValue().size() >= 2) {
                    if (!hasDuplicate) {
                        duplicateParameters.append("origin url = " + url);
                        hasDuplicate = true;
                    }
                    List<NameValuePair> duplicatePairs = entry.getValue();
                    for (NameValuePair duplicatePair : duplicatePairs) {
                        duplicateParameters.append("\n[ duplicateParameters "
                                + duplicatePair.getName() + "=" + duplicatePair.getValue()
                                + " ]");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkURIPrameters", "url:" + url, e);
        }

        return duplicateParameters.toString();
    }
}
