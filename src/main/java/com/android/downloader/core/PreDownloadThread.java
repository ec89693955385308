package com.android.downloader.core;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Runs a task's pre-download checks off the main thread, from one check index to the last, and
 * reports on the main thread the index of the first check that failed, or -1 when all passed.
 */
public class PreDownloadThread extends Thread {

    public interface IPreDownloadCallback {
        int getCount();

        boolean checkCondition(QHDownloadResInfo info, int resultCode);
    }

    public interface ResultCallback {
        void onChecked(QHDownloadResInfo info, int failedCheck);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final IPreDownloadCallback callback;
    private final QHDownloadResInfo info;
    private final int firstCheck;
    private final ResultCallback resultCallback;

    public PreDownloadThread(IPreDownloadCallback callback, QHDownloadResInfo info, int firstCheck,
                             ResultCallback resultCallback) {
        super("PreDownloadThread");
        this.callback = callback;
        this.info = info;
        this.firstCheck = firstCheck;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        int failed = -1;
        for (int check = firstCheck; check < callback.getCount(); check++) {
            if (!callback.checkCondition(info, check)) {
                failed = check;
                break;
            }
        }
        final int result = failed;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onChecked(info, result);
            }
        });
    }
}
