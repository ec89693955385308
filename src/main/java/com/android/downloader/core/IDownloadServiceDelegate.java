package com.android.downloader.core;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * App-side receiver of the download service callbacks that DownloadServiceListener brings to the
 * main thread.
 */
public interface IDownloadServiceDelegate {
    void onNotifyDownloadInfo(QHDownloadResInfo info);

    void checkConditionByUser(QHDownloadResInfo info, int conditionType);

    void onNoConnection();

    void onCheckUrlSafe(QHDownloadResInfo info, int conditionType);
}
