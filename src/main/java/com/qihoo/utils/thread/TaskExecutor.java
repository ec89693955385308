package com.qihoo.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One named worker thread that runs posted tasks in order. The thread starts on start() or on the
 * first task.
 */
public class TaskExecutor {
    private final HandlerThread thread;
    private Handler handler;

    public TaskExecutor(String name) {
        thread = new HandlerThread(name);
    }

    public synchronized void start() {
        if (handler == null) {
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void post(Runnable task) {
        start();
        handler.post(task);
    }

    public void execute(Runnable task) { post(task); }
}
