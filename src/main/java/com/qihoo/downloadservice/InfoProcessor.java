/*
 * Hook that fills in default values on a download task in place.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

public interface InfoProcessor {

    void applyDefaults(QHDownloadResInfo task);
}
