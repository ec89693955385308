package com.qihoo.answer.sdk.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Process-wide background pool for the SDK's short jobs.
 */
public class BackgroundPoolExecutors {

    private static final PoolExecutor globalExecutor = new PoolExecutor("answersdk-global");

    public static PoolExecutor getGlobalExecutor() {
        return globalExecutor;
    }

    public static class PoolExecutor {
        private final ExecutorService executor;

        PoolExecutor(final String name) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, name);
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }

        public void post(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
