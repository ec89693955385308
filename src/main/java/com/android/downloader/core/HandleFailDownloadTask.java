package com.android.downloader.core;

import android.text.TextUtils;

import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file again, in one plain http request, after the downloaded copy failed its check.
 */
public class HandleFailDownloadTask {
    private static final String TAG = "HandleFailDownloadTask";
    private static final HandleFailDownloadTask instance = new HandleFailDownloadTask();

    public static HandleFailDownloadTask getInstance() {
        return instance;
    }

    /**
     * Only a task that was neither canceled nor paused, and that has a url and a path.
     */
    public boolean canRetryDownload(QHDownloadResInfo info) {
        return info != null && !TextUtils.isEmpty(info.downloadUrl) && !TextUtils.isEmpty(info.savedPath)
                && !DownloadStatus.isCanceled(info.downloadStatus) && info.getControl() == 0;
    }

    /**
     * Replaces the task's file with a fresh copy. Returns true when the whole body was saved; the
     * caller then checks the file again.
     */
    public boolean retryDownload(QHDownloadResInfo info, int retryIndex, int lastStatus) {
        Logger.debug(TAG, "retryDownload " + retryIndex + " " + lastStatus + " " + info.downloadUrl);
        P2pEngine.deleteTaskFiles(info.savedPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (info.userAgent != null) {
                connection.setRequestProperty("User-Agent", info.userAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(info.savedPath);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                }
            } finally {
                out.close();
                in.close();
            }
            long length = connection.getContentLength();
            info.currentBytes = written;
            info.retryTime = retryIndex + 1;
            return length < 0 || length == written;
        } catch (IOException e) {
            Logger.debug(TAG, "retryDownload " + e.toString());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
