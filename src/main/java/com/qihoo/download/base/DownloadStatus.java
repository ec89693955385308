package com.qihoo.download.base;

import android.text.TextUtils;

/**
 * Status codes of a download task: -2 not started, 190 pending, 191 waiting, 192 running,
 * 193 paused, 196 pausing, 187 canceling, 200 success, 4xx/5xx failed (490 canceled,
 * 492 verify failed), 10494-10499 engine states (10495 waiting for a network, 10496 waiting for
 * Wi-Fi), and negative engine failure codes below -2.
 */
public class DownloadStatus {
    public static final String MUSIC_DIR = "/music/";
    public static final String VIDEO_DIR = "/video/";
    public static final String VIDEO_DIR_2 = "/movies/";
    public static final String WALLPAPER_DIR = "/wallpaper/";
    public static final String BOOK_DIR = "/book/";
    public static final String BOOK_DIR_2 = "/books/";
    public static final String BOOK_DIR_3 = "/ebook/";
    public static final String RING_DIR = "/ringtones/";

    public static boolean isRunning(int status) {
        return status == 190 || status == 191 || status == 192;
    }

    public static boolean isDownloading(int status) {
        return status == 192;
    }

    public static boolean isPaused(int status) {
        return status == 193 || status == 196;
    }

    public static boolean isSuccess(int status) {
        return status == 200;
    }

    public static boolean isCanceled(int status) {
        return status == 490 || status == 187;
    }

    /**
     * Failed: 4xx and 5xx other than a cancel, the engine failures 10497-10499 and the negative
     * engine codes.
     */
    public static boolean isError(int status) {
        return (status >= 400 && status < 600 && status != 490)
                || status == 10497 || status == 10498 || status == 10499
                || status < -2;
    }

    /**
     * The task is over: succeeded, failed or canceled.
     */
    public static boolean isFinished(int status) {
        return isSuccess(status) || isError(status) || isCanceled(status);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
