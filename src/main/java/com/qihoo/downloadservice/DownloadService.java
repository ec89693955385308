/*
 * Bound Android service that accepts download commands over IDownloadService and forwards them to
 * the DownloadCore singleton. Binder calls arrive off the main thread, so each command that
 * touches DownloadCore is posted to a main-looper Handler, keeping DownloadCore work on one thread
 * in the order the posts happen. A static connection count, raised in onBind and lowered in
 * onUnbind, decides whether onDestroy tears DownloadCore down.
 */
package com.qihoo.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.downloader.core.IDownloadService;
import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadCore;
import com.qihoo.downloaddb.DownloadWatcher;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.ThreadUtils;

public class DownloadService extends Service {
    public DownloadService() {
    }

    private static final String TAG = "DownloadService_DownloadService";

    private final byte[] lock = new byte[0];
    /**
     * Static, so the count is shared by every instance in the process; onDestroy checks it to see
     * whether bindings remain.
     */
    private static int connectionNum;

    /**
     * Bound to the main looper, so every posted runnable runs on the main thread no matter which
     * binder thread queued it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "DownloadService onCreate " + Logger.threadInfo());
        // Debug assertion that onCreate runs on the main thread.
        Logger.check(ThreadUtils.getCurrentThreadId() == ThreadUtils.getMainThreadId());
    }


    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy() " + android.os.Process.myPid() + " " + Logger.threadInfo());
        Logger.debug(TAG, "onDestroy() connectionNum: " + connectionNum);

        // DownloadCore is destroyed only when no binding is counted; an unbind skipped for an
        // active task leaves the count above zero, so the core survives this destroy.
        if (0 == connectionNum) {
            DownloadCore.getInstance().destroy();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        synchronized (lock) {
            // Each call adds one and returns a new binder object.
            connectionNum++;
        }
        Logger.debug(TAG, " onBind connectionNum: " + connectionNum + " " + android.os.Process.myPid() + " " + this);

        return new DownloadBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, " onUnbind connectionNum: " + connectionNum + " " + android.os.Process.myPid() + " " + this);

        boolean alive = false;
        // While DownloadWatcher reports an active task, the unbind is not counted and false is
        // returned; otherwise super.onUnbind supplies the return value and the count drops by one.
        // Example: two onBind calls give 2, an unbind during an active download leaves 2, and a
        // later one with nothing active gives 1.
        if (!DownloadWatcher.hasActiveTask) {
            alive = super.onUnbind(intent);
            synchronized (lock) {
                connectionNum--;
            }
        }
        return alive;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand " + android.os.Process.myPid());
        // START_NOT_STICKY: after the process is killed, the system does not restart the service
        // for this start request.
        return START_NOT_STICKY; // 2
    }

    /**
     * Binder handed to clients; its methods may run on binder threads, so every method except
     * checkServiceAvailable only validates, copies and posts work to mainHandler instead of
     * calling DownloadCore directly.
     */
    private class DownloadBinder extends IDownloadService.Stub {

        @Override
        public void download(QHDownloadResInfo info, boolean tipDlg) {
            if (info != null) {
                Logger.debug(TAG, "startDownload ");
                // The posted runnable gets a separate QHDownloadResInfo filled by copyFrom, so
                // later changes to the incoming object do not reach the queued request; a null
                // info is dropped silently.
                QHDownloadResInfo newInfo = new QHDownloadResInfo();
                newInfo.copyFrom(info, false);
                postDownload(newInfo, tipDlg);
            }
        }

        /**
         * Errors thrown while queuing, including OutOfMemoryError from creating the runnable, are
         * logged and the request is dropped; exceptions inside DownloadCore happen later on the
         * main thread and are not caught here.
         */
        private void postDownload(final QHDownloadResInfo info, final boolean tipDlg) {
            try {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DownloadCore.getInstance().startDownload(info, tipDlg);
                    }

                });
            } catch (RuntimeException ex) {
                Logger.error(TAG, "startDownload exception " + ex.toString());
            } catch (OutOfMemoryError ex) {
                Logger.error(TAG, "startDownload exception " + ex.toString());
            }

        }

        @Override
        public void pause(QHDownloadResInfo info) {
            if (info != null) {
                // Same copy-then-post pattern as download, so the pause reaches DownloadCore after
                // any commands posted earlier.
                QHDownloadResInfo newInfo = new QHDownloadResInfo();
                newInfo.copyFrom(info, false);
                postPause(newInfo);
            }
        }

        private void postPause(final QHDownloadResInfo info) {
            try {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DownloadCore.getInstance().pauseDownload(info);
                    }

                });

            } catch (RuntimeException ex) {
                Logger.error(TAG, "pauseDownload exception " + ex.toString());
            } catch (OutOfMemoryError ex) {
                Logger.error(TAG, "pauseDownload exception " + ex.toString());
            }
        }

        @Override
        public void cancel(QHDownloadResInfo info) {
            if (info != null) {
                QHDownloadResInfo newInfo = new QHDownloadResInfo();
                newInfo.copyFrom(info, false);
                postCancel(newInfo);
            }

        }

        private void postCancel(final QHDownloadResInfo info) {
            try {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DownloadCore.getInstance().cancelDownload(info);
                    }

                });

            } catch (RuntimeException ex) {
                Logger.error(TAG, "cancelDownload exception " + ex.toString());
            } catch (OutOfMemoryError ex) {
                Logger.error(TAG, "cancelDownload exception " + ex.toString());
            }
        }

        @Override
        public void register(final long pid, final IDownloadServiceListener listener) {
            // The listener is passed through uncopied and keyed with the caller's pid; null
            // listeners are ignored.
            if (listener != null) {
                try {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            DownloadCore.getInstance().register(pid, listener);
                        }

                    });
                } catch (RuntimeException ex) {
                    Logger.error(TAG, "register exception " + ex.toString());
                } catch (OutOfMemoryError ex) {
                    Logger.error(TAG, "register exception " + ex.toString());
                }
            }

        }

        @Override
        public void unRegister(final long pid, final IDownloadServiceListener listener) {
            if (listener != null) {
                try {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            DownloadCore.getInstance().unRegister(pid, listener);
                        }

                    });
                } catch (RuntimeException ex) {
                    Logger.error(TAG, "unRegister exception " + ex.toString());
                } catch (OutOfMemoryError ex) {
                    Logger.error(TAG, "unRegister exception " + ex.toString());
                }
            }
        }

        @Override
        public boolean checkServiceAvailable() {
            Logger.debug(TAG, "checkServiceAvailable " + Logger.threadInfo());
            return true;
        }

        @Override
        public void onCheckCondition(final boolean bOK, final QHDownloadResInfo info, final int count) {
            try {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DownloadCore.getInstance().onCheckCondition(bOK, info, count);
                    }

                });
            } catch (RuntimeException ex) {
                Logger.error(TAG, "onCheckCondition exception " + ex.toString());
            } catch (OutOfMemoryError ex) {
                Logger.error(TAG, "onCheckCondition exception " + ex.toString());
            }
        }

        @Override
        public void setMainActivityFront(final boolean isMainActivityFront) {
            try {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DownloadCore.getInstance().setMainActivityFront(isMainActivityFront);
                    }

                });
            } catch (RuntimeException ex) {
                Logger.error(TAG, "onCheckCondition exception " + ex.toString());
            } catch (OutOfMemoryError ex) {
                Logger.error(TAG, "onCheckCondition exception " + ex.toString());
            }
        }

    }

}
