/*
 * Fetches native libraries into the app's files directory and reports the outcome to registered
 * callbacks. loadSo reports success at once for a supported, cached descriptor; otherwise it asks
 * the server for download info through Volley. It then either copies an already finished download
 * or starts a new one, keyed by task id in pendingRequests. When a pending task later succeeds,
 * onDownloadChange copies its file and reports the result; when it fails, it reports failure.
 * Every result, for any library, goes to every registered callback, and callbacks that return true
 * are unregistered.
 */
package com.qihoo.appstore.so;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.downloader.core.DownloadObserver;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 由业务方通过该类提供的接口去请求so库信息以及下载到本地，如果服务器没有可用的so库，那么直接调用callback的onLoadResult方法
 */
public class SoLoadManager implements DownloadObserver {
    private static final String TAG = SoLoadManager.class.getSimpleName();

    /**
     * volatile so the instance built under the class lock is fully visible to threads that read it
     * without locking.
     */
    private volatile static SoLoadManager instance;

    /**
     * Maps a download task id to the library it was started for; onDownloadChange ignores tasks
     * that are not in this map.
     */
    private Map<String, PendingSo> pendingRequests = new HashMap<String, PendingSo>();

    private List<LoadCallback> listeners = new ArrayList<LoadCallback>();
    /**
     * Guards listeners, which are read in notifyListeners and changed in both addListener and
     * notifyListeners.
     */
    private Object lock = new Object();

    private SoLoadManager() {
        Logger.trace("SoLoadManager");
        // The observer registration is posted to the main thread, so it runs after the constructor
        // returns rather than inside it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Services.tipDialogs.addObserver(SoLoadManager.this);
            }
        });
    }

    /**
     * Lazy singleton: the first caller builds the instance under the class lock, and the second
     * null check stops a thread that waited on the lock from building another.
     */
    public static SoLoadManager getInstance() {
        if (instance == null) {
            synchronized (SoLoadManager.class) {
                if (instance == null) {
                    synchronized (SoLoadManager.class) {
                        instance = new SoLoadManager();
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Null and already registered callbacks are ignored; a callback stays registered until it
     * returns true from onLoadResult.
     */
    public void addListener(LoadCallback loadCallback) {
        synchronized (lock) {
            if (loadCallback != null) {
                if (!listeners.contains(loadCallback)) {
                    listeners.add(loadCallback);
                }
            }
        }
    }

    /**
     * Three cases: supported and not cached starts a request; supported and cached reports success
     * at once; unsupported reports nothing, so listeners get no callback.
     */
    public void loadSo(SoDescriptor soDesc) {
        if (soDesc.isSupported() && !soDesc.isCached()) {
            requestSoInfo(soDesc);
        } else if (soDesc.isSupported()) {
            notifyListeners(new PendingSo(soDesc.soName, soDesc.version), true);
        }
    }

    private void requestSoInfo(final SoDescriptor soDesc) {
        Logger.debug(TAG, "loadSoInfo start");
        // Response caching is turned off below, so each call asks the server again.
        String url = UrlBuilder.buildStatUrl(UrlBuilder.buildSoConfUrl(soDesc.soName, soDesc.version));
        Request request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug(TAG, "loadSoInfo onResponse");
                        // A missing or rejected server answer is reported as failure right away,
                        // with no download.
                        SoResInfo resInfo = parseSoInfo(soDesc, response);
                        if (resInfo != null) {
                            doDownload(soDesc, resInfo);
                        } else {
                            Logger.debug(TAG, "loadSoInfo onResponse resInfo == null");
                            notifyListeners(new PendingSo(soDesc.soName, soDesc.version), false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "loadSoInfo onErrorResponse");
                        notifyListeners(new PendingSo(soDesc.soName, soDesc.version), false);
                    }
                });
        request.setTag(AppContextHolder.getContext());
        request.setShouldCache(false);
        VolleyHttpClient.getInstance().addToQueue(request);
    }

    /**
     * Returns null unless the response has a data object, code "0" and a non-empty cdn_url; a
     * missing md5 or size becomes "" or 0. serverId is soName_version, so getResPackageName gives,
     * for "foo" version 3, "so_foo_3", which doDownload uses as the task lookup key.
     */
    private SoResInfo parseSoInfo(SoDescriptor soDesc, JSONObject response) {
        String code = response.optString("code");
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        String cdn_url = data.optString("cdn_url");
        String md5 = data.optString("md5");
        long serverSize = data.optLong("size");
        if (!"0".equals(code) || TextUtils.isEmpty(cdn_url)) {
            return null;
        }

        SoResInfo resInfo = new SoResInfo();
        resInfo.downloadUrl = cdn_url;
        resInfo.resMd5 = md5;
        resInfo.resSize = serverSize;
        resInfo.serverId = soDesc.soName + "_" + soDesc.version;
        return resInfo;
    }

    private void doDownload(SoDescriptor soDesc, SoResInfo soResInfo) {
        Logger.debug(TAG, "doDownload");
        //下载完成后会回调onDownloadChange，然后再去回调listener
        QHDownloadResInfo downloadResInfo = Services.taskManager.findById(soResInfo.getResPackageName());

        // Status 200 marks a finished task: its saved file is copied into the files directory and
        // reported without downloading again. The task is cancelled only if the copy worked.
        if (downloadResInfo != null && downloadResInfo.downloadStatus == 200) {
            File file = new File(downloadResInfo.savedPath);
            if (file.exists()) {
                Logger.debug(TAG, "doDownload downloaded");
                boolean result = FileUtils.copyFile(new File(downloadResInfo.savedPath),
                        new File(AppContextHolder.getContext().getFilesDir(), soDesc.getFileName()));
                notifyListeners(new PendingSo(soDesc.soName, soDesc.version), result);
                Logger.debug(TAG, "doDownload downlnotifyCallbaks:" + result);
                if (result) {
                    Services.serviceClient.cancelDownload(downloadResInfo);
                }
                return;
            }
        }
        Logger.debug(TAG, "doDownload new download");
        // Reached when there is no task, the task is unfinished, or its saved file is gone; an
        // existing task is reused.
        if (downloadResInfo == null) {
            downloadResInfo = Services.taskManager.createOrFind(soResInfo, "");
        }
        // Recorded before starting the download so that onDownloadChange can match the task's
        // updates to this library.
        pendingRequests.put(downloadResInfo.taskId, new PendingSo(soDesc.soName, soDesc.version));

        downloadResInfo.resType = 10;
        downloadResInfo.downloadFlag = 1;
        // The post-download check is requested only when the task has a nonzero size.
        downloadResInfo.needCheckAfterDownload = downloadResInfo.size == 0 ? 0 : 1;
        downloadResInfo.onlyToDataDir = 1;
        Services.downloadController.customDownload(downloadResInfo, null, "soloadManager");

    }

    @Override
    public void onDownloadChange(QHDownloadResInfo downloadResInfo) {

        // A task not started by doDownload yields null here and is ignored; statuses that are
        // neither 200 nor an error, such as progress, are also ignored.
        PendingSo pendingSo = pendingRequests.get(downloadResInfo.taskId);
        if (pendingSo != null && 200 == downloadResInfo.downloadStatus) {
            Logger.debug(TAG, "onDownloadChange STATUS_SUCCESS");
            boolean result = FileUtils.copyFile(new File(downloadResInfo.savedPath),
                    new File(AppContextHolder.getContext().getFilesDir(),
                            new SoDescriptor(pendingSo.soName, pendingSo.version) {
                                @Override
                                public boolean isSupported() {
                                    return false;
                                }
                            }.getFileName()));
            notifyListeners(pendingSo, result);
        } else if (pendingSo != null && DownloadStatus.isError(downloadResInfo.downloadStatus)) {
            Logger.debug(TAG, "onDownloadChange isDownloadError:" + downloadResInfo.downloadStatus);
            notifyListeners(pendingSo, false);
        }
    }

    /**
     * Each listener gets every result whatever the library, so a callback has to check soName
     * itself. The ones that return true are collected and removed after the loop, because removing
     * inside it would break the iteration.
     */
    private void notifyListeners(PendingSo pendingSo, boolean result) {
        List<LoadCallback> notifyCallbacks = new ArrayList<LoadCallback>();
        synchronized (lock) {
            for (LoadCallback loadCallback : listeners) {
                if (loadCallback.onLoadResult(pendingSo.soName, pendingSo.version, result)) {
                    notifyCallbacks.add(loadCallback);
                }
            }
            listeners.removeAll(notifyCallbacks);
        }
    }

    /**
     * Return true to be unregistered after this result, false to keep receiving later ones.
     */
    public static interface LoadCallback {
        boolean onLoadResult(String soName, int soVersion, boolean result);
    }

    public static class PendingSo {
        public String soName;
        public int version;

        public PendingSo(String soName, int version) {
            this.soName = soName;
            this.version = version;
        }
    }
}
