package com.android.downloader.core;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Told about every change of a download task held by the task manager.
 */
public interface DownloadObserver {
    void onDownloadChange(QHDownloadResInfo info);
}
