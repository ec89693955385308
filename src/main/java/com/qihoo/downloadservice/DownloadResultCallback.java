/*
 * Callback interface that receives one download task info per call.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

public interface DownloadResultCallback {
    void onDownloadInfo(QHDownloadResInfo info);
}
