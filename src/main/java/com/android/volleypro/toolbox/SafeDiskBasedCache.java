package com.android.volleypro.toolbox;

import com.android.volley.toolbox.DiskBasedCache;
import com.qihoo.utils.Logger;

import java.io.File;

/**
 * A DiskBasedCache whose failures (no cache directory, full or broken disk, out of memory on a
 * large entry) are logged and make the cache miss instead of killing the cache thread.
 */
public class SafeDiskBasedCache extends DiskBasedCache {
    private static final String TAG = "SafeDiskBasedCache";
    private final boolean mHasDirectory;

    public SafeDiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
        mHasDirectory = rootDirectory != null;
    }

    @Override
    public synchronized void initialize() {
        if (!mHasDirectory) {
            return;
        }
        try {
            super.initialize();
        } catch (Throwable e) {
            Logger.error(TAG, "initialize " + e);
        }
    }

    @Override
    public synchronized Entry get(String key) {
        if (!mHasDirectory) {
            return null;
        }
        try {
            return super.get(key);
        } catch (Throwable e) {
            Logger.error(TAG, "get " + key + " " + e);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (!mHasDirectory) {
            return;
        }
        try {
            super.put(key, entry);
        } catch (Throwable e) {
            Logger.error(TAG, "put " + key + " " + e);
        }
    }
}
