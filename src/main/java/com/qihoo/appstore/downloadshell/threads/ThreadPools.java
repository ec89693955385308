package com.qihoo.appstore.downloadshell.threads;

import com.qihoo.utils.thread.TaskExecutor;

/**
 * The download shell's two worker threads: executor for the download and app databases, and
 * backgroundExecutor for other background work.
 */
public class ThreadPools {
    public final TaskExecutor executor = new TaskExecutor("downloadshell_db");
    public final TaskExecutor backgroundExecutor = new TaskExecutor("downloadshell_background");

    public void startAll() {
        executor.start();
        backgroundExecutor.start();
    }
}
