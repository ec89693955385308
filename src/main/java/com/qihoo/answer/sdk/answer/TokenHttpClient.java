/*
 * Fetches a token and a user id with an HTTP GET and passes them to a TokenCallback on the main
 * thread. requestToken starts an AsyncTask. doInBackground reads the whole response body as UTF-8
 * through httpGet, and onPostExecute parses it as JSON. An errno other than 0 is reported as an
 * error; on success, data.token and data.userid are passed on. The callback is held weakly, so
 * nothing is reported once it has been garbage-collected.
 */
package com.qihoo.answer.sdk.answer;

import android.os.AsyncTask;

import com.qihoo.answer.sdk.utils.AnswerLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class TokenHttpClient {
    /**
     * Static value sent as the user-agent header on every request, so it must be set before
     * requestToken.
     */
    public static String userAgent;

    public static void requestToken(String url, TokenCallback callback) {
        try {
            new RequestTask(url, callback).execute();
        } catch (Exception e) {
            AnswerLogUtils.e(e.getMessage());
        }
    }

    private static String httpGet(String url, String encoding) {
        BufferedReader bReader = null;
        try {
            URL requestUrl = new URL(url);
            URLConnection conn = requestUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("user-agent", userAgent);
            conn.connect();
            StringBuffer sb = new StringBuffer();
            bReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), encoding)); // new一个缓存对象
            String line = null;
            // readLine drops line breaks, so the returned body is all the lines joined together
            // with no separators.
            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure is wrapped in a RuntimeException, which doInBackground catches and logs.
            throw new RuntimeException(e);
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static class RequestTask extends AsyncTask<Void, Void, String> {
        private WeakReference<TokenCallback> callbackRef;
        private String url;

        public RequestTask(String url, TokenCallback callback) {
            callbackRef = new WeakReference<TokenCallback>(callback);
            this.url = url;
        }

        protected String doInBackground(Void... params) {
            AnswerLogUtils.d("UA:" + userAgent);
            AnswerLogUtils.d("http request:" + url);
            // On failure this empty string reaches onPostExecute, where new JSONObject("") throws
            // and the callback gets onError with the parser's message.
            String content = "";
            try {
                content = httpGet(url, "UTF-8");
                AnswerLogUtils.d("response length:" + content.length());
            } catch (Exception e) {
                AnswerLogUtils.d(e.getMessage());
            }
            return content;
        }

        protected void onPostExecute(String response) {
            AnswerLogUtils.d("response length:" + (response == null ? 0 : response.length()));
            if (callbackRef.get() != null) {
                TokenCallback callback = callbackRef.get();
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing errno defaults to -1 and is reported as "errno:-1".
                    int errno = json.optInt("errno", -1);
                    if (errno != 0) {
                        callback.onError("errno:" + errno);
                    } else {
                        JSONObject data = json.optJSONObject("data");
                        // With errno 0 but no data object, neither onError nor onSuccess is
                        // called.
                        if (data != null) {
                            String token = data.optString("token");
                            String userid = data.optString("userid");
                            callback.onSuccess(token, userid);
                        }
                    }
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }
        }
    }
}
