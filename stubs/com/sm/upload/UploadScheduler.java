/*
 * Stand-in for the analytics SDK's upload scheduler (com.sm.upload.UploadScheduler): it is handed
 * the tracker's config and local store; sending stored entries again is the SDK's own business and
 * is not done here.
 */
package com.sm.upload;

import com.a.tracker.LocalDb;
import com.a.tracker.SmConfig;

public class UploadScheduler {
    private boolean ready;
    private boolean started;

    public boolean init(SmConfig config, LocalDb localDb) {
        ready = config != null && localDb != null;
        return ready;
    }

    public void start() {
        started = ready;
    }
}
