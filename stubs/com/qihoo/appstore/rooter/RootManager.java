/*
 * Stand-in for the app store's root service (the rooter client that obtains and keeps a root
 * process). Devices here have no root: it reports root unsupported and never starts.
 */
package com.qihoo.appstore.rooter;

import android.content.Context;

public class RootManager {
    private static final RootManager instance = new RootManager();

    public static RootManager getInstance() {
        return instance;
    }

    public boolean isSupportRoot() {
        return false;
    }

    public boolean isRootRunning() {
        return false;
    }

    public void start(Context context, boolean showUi, Object callback) {
    }

    public boolean startSync(Context context, boolean showUi) {
        return false;
    }
}
