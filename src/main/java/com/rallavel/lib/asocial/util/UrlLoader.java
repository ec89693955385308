package com.rallavel.lib.asocial.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.utils.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a remote share image into the share cache directory, for apps (QQ) that take a local
 * file, and hands the file's path over on the main thread.
 */
public class UrlLoader {
    private static final String TAG = "UrlLoader";
    private static UrlLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UrlLoader getInstance() {
        if (instance == null) {
            instance = new UrlLoader();
        }
        return instance;
    }

    /**
     * The callback gets the local path, or null when the download or the write fails.
     */
    public void load(final String url, final UrlCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUrlLoaded(path);
                    }
                });
            }
        });
    }

    private String download(String url) {
        byte[] data = HttpUtil.getBytes(url);
        if (data == null) {
            return null;
        }
        File file = new File(ShareFileUtil.getCacheDirectory(AppContextHolder.getContext()),
                "share_" + Integer.toHexString(url.hashCode()));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "write " + file + " failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface UrlCallback {
        void onUrlLoaded(String path);
    }
}
