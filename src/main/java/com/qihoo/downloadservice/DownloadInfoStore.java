/*
 * Declares lookups of download task info by task id, id with url, an existing info, package name,
 * url or base resource info. It also declares removal by id, a map of all tasks, and
 * create-or-find from base resource info with an extra string.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.base.BaseResInfo;

import java.util.Map;

/**
 * Lookup of download resource info.
 */
public interface DownloadInfoStore {
    QHDownloadResInfo findById(String taskId);
    QHDownloadResInfo findByIdAndUrl(String taskId, String url);
    QHDownloadResInfo findByInfo(QHDownloadResInfo info);
    QHDownloadResInfo findByPackage(String packageName);
    QHDownloadResInfo findByUrl(String url);
    void remove(String taskId);
    Map<String, QHDownloadResInfo> getAll();
    QHDownloadResInfo createOrFind(BaseResInfo baseInfo, String extra);
    QHDownloadResInfo findByBaseInfo(BaseResInfo baseInfo);
}
