package com.qihoo.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background work: execute() runs on a pool; the delayed calls run on one handler thread,
 * so a pending delayed task can be removed again with removeCallbacks.
 */
public class BackgroundExecutors {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("BackgroundExecutors"));
    private static BackgroundExecutors instance;
    private final Handler delayHandler;

    private BackgroundExecutors() {
        HandlerThread thread = new HandlerThread("BackgroundExecutors-delayed");
        thread.start();
        delayHandler = new Handler(thread.getLooper());
    }

    public static synchronized BackgroundExecutors getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutors();
        }
        return instance;
    }

    public static BackgroundExecutors getDefault() { return getInstance(); }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        delayHandler.postDelayed(task, delayMillis);
    }

    public void runDelayed(Runnable task, long delayMillis) { postDelayed(task, delayMillis); }

    public void executeDelayed(Runnable task, long delayMillis) { postDelayed(task, delayMillis); }

    public void removeCallbacks(Runnable task) {
        delayHandler.removeCallbacks(task);
    }
}
