package com.android.volleypro.toolbox;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.android.volleypro.interceptor.InterceptorManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The app's one HttpStack: runs the request interceptors before every attempt, asks for gzip from
 * the configured domains, and leaves redirects to the network above it.
 */
public class VolleyHurlStack extends HurlStack {
    private static volatile VolleyHurlStack sInstance = null;

    private volatile List<String> mRedirectHttpVerifyPaths = Collections.emptyList();
    private volatile List<String> mGzipDomains = Collections.emptyList();

    public static VolleyHurlStack getInstance() {
        if (sInstance == null) {
            synchronized (VolleyHurlStack.class) {
                if (sInstance == null) {
                    sInstance = new VolleyHurlStack();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param redirectHttpVerifyPaths lowercase url fragments whose 3xx replies are checked (and
     *                                answered by switching to https)
     * @param gzipDomains             lowercase host suffixes that are asked for gzip bodies
     */
    public void updateConfig(List<String> redirectHttpVerifyPaths, List<String> gzipDomains) {
        mRedirectHttpVerifyPaths = new ArrayList<String>(redirectHttpVerifyPaths);
        mGzipDomains = new ArrayList<String>(gzipDomains);
    }

    public boolean isRedirectHttpVerifyPath(String url) {
        if (url == null) {
            return false;
        }
        String lowerUrl = url.toLowerCase();
        for (String path : mRedirectHttpVerifyPaths) {
            if (lowerUrl.contains(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean isGzipDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (host != null) {
            host = host.toLowerCase();
            for (String domain : mGzipDomains) {
                if (host.endsWith(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
        InterceptorManager.getInstance().onRequest(request, headers);
        if (isGzipDomain(request.getUrl())) {
            headers.put(VolleyHttpClient.HEADER_ACCEPT_ENCODING, VolleyHttpClient.HEADER_ENCODING_GZIP);
        }
        return super.performRequest(request, headers);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // 3xx replies reach the network (which follows Location itself) and the 302 call.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
