package com.qihoo.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Main-thread posting, background execution and thread identity checks. */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A value computed on the main thread by getOnMainThread(GetValue, default). */
    public interface GetValue<T> {
        T getValue();
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) { postDelayed(task, delayMillis); }

    public static void execute(Runnable task) {
        BackgroundExecutors.getExecutor().execute(task);
    }

    /**
     * Computes the value on the main thread and waits for it (up to 5 s). Returns defValue when
     * the getter throws or does not finish in time.
     */
    public static <T> T getOnMainThread(final GetValue<T> getter, T defValue) {
        if (isMainThread()) {
            try {
                return getter.getValue();
            } catch (Exception e) {
                return defValue;
            }
        }
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = getter.getValue();
                    done[0] = true;
                } catch (Exception e) {
                    // done stays false, so the caller returns defValue
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            if (latch.await(5, TimeUnit.SECONDS) && done[0]) {
                @SuppressWarnings("unchecked")
                T value = (T) result[0];
                return value;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return defValue;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static long currentThreadId() {
        return Thread.currentThread().getId();
    }

    public static long getCurrentThreadId() { return currentThreadId(); }

    public static long mainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public static long getMainThreadId() { return mainThreadId(); }

    public static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        return "thread[" + thread.getName() + "," + thread.getId() + "]";
    }
}
