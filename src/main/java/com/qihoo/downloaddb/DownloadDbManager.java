package com.qihoo.downloaddb;

import com.qihoo.downloadstat.DownloadStatReporter2;

/**
 * Start-up of the download side of the app: the download stat sender, which also resends the
 * stats an earlier run could not deliver.
 */
public class DownloadDbManager {
    private static final DownloadDbManager instance = new DownloadDbManager();

    public static DownloadDbManager getInstance() {
        return instance;
    }

    private boolean initialized;

    public synchronized void init() {
        if (!initialized) {
            initialized = true;
            DownloadStatReporter2.getInstance().start();
        }
    }
}
