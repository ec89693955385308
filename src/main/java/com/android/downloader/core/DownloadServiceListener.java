/*
 * Forwards three download-service events (download info updates, user condition checks,
 * no-connection notices) to whichever delegate was last passed to register. Each callback compares
 * the calling thread with the thread that constructed the listener. A matching thread calls the
 * delegate at once; any other thread posts the call to the main looper, where the delegate is read
 * again. unRegister clears the delegate, so an event posted before it and run after it is dropped.
 */
package com.android.downloader.core;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.crash.CrashReporter;

public class DownloadServiceListener extends IDownloadServiceListener.Stub {

    /**
     * Bound to the main looper, whichever thread constructs the listener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Captured once at construction and compared in every callback to choose between a direct call
     * and a posted one.
     */
    private final long mMainThreadId = Thread.currentThread().getId();
    private IDownloadServiceDelegate mDownloadServiceDelegate;

    public void register(IDownloadServiceDelegate downloadServiceDelegate) {
        mDownloadServiceDelegate = downloadServiceDelegate;
    }

    public void unRegister() {
        mDownloadServiceDelegate = null;
    }

    @Override
    public void onNotifyDownloadInfo(final QHDownloadResInfo info) {
        // A null info is dropped before any thread hop; checkConditionByUser has no such check and
        // passes info on as given.
        if (info == null) {
            return;
        }
        try {
            final long curThreadId = Thread.currentThread().getId();
            // Delegate callbacks are delivered on the thread that created this listener
            if (curThreadId != mMainThreadId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The delegate is read when the runnable runs, not when it is posted.
                        if (mDownloadServiceDelegate != null) {
                            mDownloadServiceDelegate.onNotifyDownloadInfo(info);
                        }
                    }
                });
            } else {
                // With no delegate registered, the NullPointerException here is caught below and
                // only printed.
                mDownloadServiceDelegate.onNotifyDownloadInfo(info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkConditionByUser(final QHDownloadResInfo info, final int extend) {
        try {
            final long curThreadId = Thread.currentThread().getId();
            if (curThreadId != mMainThreadId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDownloadServiceDelegate != null) {
                            mDownloadServiceDelegate.checkConditionByUser(info, extend);
                        }
                    }
                });
            } else {
                mDownloadServiceDelegate.checkConditionByUser(info, extend);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoConnection() {
        try {
            final long curThreadId = Thread.currentThread().getId();
            if (curThreadId != mMainThreadId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mDownloadServiceDelegate != null) {
                                mDownloadServiceDelegate.onNoConnection();
                            }
                        } catch (Throwable e) {
                            // Throws inside the posted runnable happen outside the outer try, so
                            // this catch reports them with a tag instead.
                            CrashReporter.getInstance().report(e, "onNoConnection");
                        }
                    }
                });
            } else {
                mDownloadServiceDelegate.onNoConnection();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
