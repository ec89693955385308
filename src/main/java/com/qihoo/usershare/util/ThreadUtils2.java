package com.qihoo.usershare.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task's doInBackground on a worker thread and hands its result to onPostExecute on the
 * main thread.
 */
public class ThreadUtils2 {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(final BackgroundTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = task.doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        }, "ThreadUtils2").start();
    }

    public interface BackgroundTask {

        Object doInBackground();

        void onPostExecute(Object result);
    }
}
