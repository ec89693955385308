package com.rallavel.lib.asocial.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads and decodes a share image off the main thread and hands it over on the main thread.
 */
public class BitmapLoader {
    private static BitmapLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /**
     * The callback gets null when the download or the decoding fails.
     */
    public void load(final String url, final BitmapCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = HttpUtil.getBytes(url);
                final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
