/*
 * Holds old-schema values not covered by QHDownloadResInfo while DownloadUpgrader migrates a
 * download record.
 */
package com.qihoo.download.provider;

import com.qihoo.download.base.QHDownloadResInfo;

public class _3xQHDownloadData extends QHDownloadResInfo {
    String marketId;
    String action;
    String extraJson;
    String entryExtras;
    String extras;
    long downloadId;
    String cookies;
    int bookFlag;
    String wholeApkUrl;


}
