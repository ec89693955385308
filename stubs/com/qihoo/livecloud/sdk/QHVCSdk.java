/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.livecloud.sdk;

public class QHVCSdk {
    private static final QHVCSdk instance = new QHVCSdk();
    private QHVCSdkConfig config;

    public static QHVCSdk getInstance() {
        return instance;
    }

    /** Keeps the configuration; the stand-in has no service to register with. */
    public synchronized void init(QHVCSdkConfig config) {
        this.config = config;
    }
}
