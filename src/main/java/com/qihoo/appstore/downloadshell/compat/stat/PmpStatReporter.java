/*
 * Reports PMP ad events for an installed package by requesting each stat URL stored on that
 * package's download task. statEvent posts its work to the main thread and looks up the installed
 * version of the package. It then finds the download task by package name and version code and
 * hands that task's stat URLs for the event type, with its advHash, to reportUrlStats.
 * reportUrlStats queues one uncached Volley request per non-empty URL and reports begin, then
 * success or failure, to StatHelper for each.
 */
package com.qihoo.appstore.downloadshell.compat.stat;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;

import java.util.List;

public class PmpStatReporter {

    public static void statEvent(final String packageName, final String eventType) {
        // Posted to the main looper so the lookups run there whatever thread calls; statEvent
        // itself returns before any of this work is done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The empty-input check runs inside the posted runnable, so invalid input still
                // costs one post.
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(eventType)) {
                    return;
                }
                PackageInfo packageInfo = LocalApkMgr.getInstance().getInstalledPackageInfo
                        (AppContextHolder.getContext(), packageName);
                // A package that is not installed yields no report.
                if (packageInfo != null) {
                    // The lookup passes the package name and the installed versionCode as a
                    // string, e.g. 305 becomes "305".
                    QHDownloadResInfo downloadResInfo =
                            Services.taskManager.findByIdAndUrl(packageName,
                                    String.valueOf(packageInfo.versionCode));
                    // Tasks without a pmpItem are skipped.
                    if (downloadResInfo != null && downloadResInfo.pmpItem != null) {
                        List<String> statUrls =
                                downloadResInfo.pmpItem.getStatUrls(eventType);
                        String advHash = downloadResInfo.pmpItem.advHash;
                        reportUrlStats(statUrls, advHash, eventType);
                        if (Logger.isDebug()) {
                            Logger.log("PMPStatUtils", "statPMPEvent eventType:" +
                                    eventType + ", advHash:" + advHash);
                        }
                    }
                }
            }
        });
    }

    private static void reportUrlStats(List<String> urls, final String advHash,
                                       final String eventType) {
        // A null or empty URL list sends nothing.
        if (urls != null && urls.size() > 0) {
            for (final String url : urls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // The two-listener StringRequest constructor issues a GET. The raw Listener type
                // is why the response is cast to String.
                Request stringRequest =
                        new StringRequest(url, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                onSuccess((String) response);
                            }

                            public void onSuccess(String response) {
                                StatHelper.reportAdStatus("success", advHash, eventType);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                StatHelper.reportAdStatus("failure", advHash, eventType);
                            }
                        });
                // Begin is reported before queueing; success or failure follows from the listeners
                // once the request completes.
                StatHelper.reportAdStatus("begin", advHash, eventType);
                // Requests for the same URL share this tag.
                stringRequest.setTag(url.hashCode());
                stringRequest.setShouldCache(false);
                // Queued asynchronously on the client from getInstanceForLess, unlike the
                // synchronous calls in AdStatReporter.
                VolleyHttpClient.getInstanceForLess().addToQueue(stringRequest);
            }
        }
    }

}
