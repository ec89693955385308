/*
 * Stand-in for the 360 push SDK (bundled HTTP library: a GET whose body is read as text), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.volley.toolbox;

import com.qihoo.pushsdk.volley.Response;
import com.qihoo.pushsdk.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StringRequest {
    private final String url;
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private boolean shouldCache = true;

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public String perform() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(shouldCache);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public void deliverResponse(String body) {
        if (listener != null) {
            listener.onResponse(body);
        }
    }

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
