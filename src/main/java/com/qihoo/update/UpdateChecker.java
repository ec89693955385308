/*
 * Fetches a plugin status list with Volley, turns each entry of its "data" array into an
 * UpdateItem, and gives them to an UpdateQueue that filters them and then submits downloads. The
 * shared running flag marks a check in progress. It is set once the request is queued, and cleared
 * either on a network error or after the downloads are submitted in onPostExecute. checkUpdate
 * does nothing while the flag is set.
 */
package com.qihoo.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.update.queue.UpdateQueue;
import com.qihoo.utils.AppContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {

    private static AtomicBoolean running = new AtomicBoolean(false);

    public static void checkUpdate(boolean background) {
        if (!running.get()) {
            Runnable runnable = buildRequestTask(AppContextHolder.getContext(), background);
            // Runs on the caller's thread, but it only builds and queues the request; the network
            // work happens in Volley's queue.
            runnable.run();
        }
    }

    private static Runnable buildRequestTask(final Context context, final boolean background) {
        return new Runnable() {
            @Override
            public void run() {
                String urlHost = UrlBuilder.buildPluginStatusUrl();
                String finalUrl = UrlBuilder.buildStatUrl(urlHost);
                Request<JSONObject> request = new JsonObjectRequest(finalUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseUpdateList(context.getApplicationContext(), response, background);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag on error lets the next checkUpdate call try again.
                        running.set(false);
                    }
                });

                request.setTag(context.getApplicationContext());
                // Caching is off, so each check asks the server afresh.
                request.setShouldCache(false);
                VolleyHttpClient.getInstance().addToQueue(request);

                // Marks the check as in progress so that further checkUpdate calls return early
                // until the response has been handled.
                running.set(true);
            }
        };
    }


    private static void parseUpdateList(Context context, final JSONObject response, boolean background) {

        // A fresh queue per response, so items from earlier checks are never resubmitted.
        final UpdateQueue updateQueue = new UpdateQueue(background, context);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // A missing or non-array "data" yields no items; downloadAll then submits nothing
                // and the flag is still cleared.
                JSONArray dataArr = response.optJSONArray("data");
                if (dataArr != null) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject object = dataArr.optJSONObject(i);
                        UpdateItem item = new UpdateItem();
                        // Null entries and entries lacking a package name or status are skipped.
                        if (item.parse(object)) {
                            updateQueue.addIfNeeded(item);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread only after every entry has been filtered, so downloads
                // start from the complete list.
                updateQueue.downloadAll();
                running.set(false);
            }
        }.execute();
    }

    public static class UpdateItem {
        public String packageName;
        public String name;
        public int versionCode;
        public String status; // download_any, download, background or need
        public int deleteVersion;

        /**
         * optString yields "" and optInt yields 0 for missing keys. For example,
         * {"pname":"a","status":"need"} parses with versionCode 0 and returns true, while
         * {"name":"x"} returns false.
         */
        public boolean parse(JSONObject object) {
            if (object != null) {
                packageName = object.optString("pname");
                name = object.optString("name");
                versionCode = object.optInt("ver_code");
                status = object.optString("status");
                deleteVersion = object.optInt("delete_ver");
                return (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(status));
            }
            return false;
        }
    }
}
