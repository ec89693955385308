package com.qihoo.utils.compat.callback;

import android.content.pm.PackageStats;

public class PackageStatsCallbacks {

    public interface PackageStatsObserver {
        void onResult(PackageStats stats, boolean success);
    }
}
