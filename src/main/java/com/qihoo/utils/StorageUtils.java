package com.qihoo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: the data dir (app-private files) and the storage root (the
 * external storage directory), with the free space of each.
 */
public class StorageUtils {

    public static String getDataDir() {
        return AppContextHolder.getContext().getFilesDir().getAbsolutePath();
    }

    public static String getRootPath() {
        File root = Environment.getExternalStorageDirectory();
        return root != null ? root.getAbsolutePath() : getDataDir();
    }

    public static String getRootDir() { return getRootPath(); }

    public static String getStorageRoot() { return getRootPath(); }

    public static String getSdCardPath() { return getRootPath(); }

    public static String getExternalDir() { return getRootPath(); }

    private static long availableBytes(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getAvailableSdcardSize() {
        return availableBytes(getRootPath());
    }

    public static long getAvailableDataSize() {
        return availableBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public static long getAvailableSpace(Context context) {
        return availableBytes(context.getFilesDir().getAbsolutePath());
    }
}
