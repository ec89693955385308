/*
 * Stand-in for the analytics SDK's uploader (com.sm.upload.Uploader): posts one entry to the
 * collector URL of the tracker's TrackConfig and returns the HTTP status.
 */
package com.sm.upload;

import com.a.tracker.SmConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Uploader {
    private String url;

    public void init(SmConfig config) {
        url = config.getTrackConfig().getUrl();
    }

    public int upload(byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
