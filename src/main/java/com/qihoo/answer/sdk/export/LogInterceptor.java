package com.qihoo.answer.sdk.export;

/**
 * Receives the page's log lines, on a worker thread.
 */
public interface LogInterceptor {
    void onLogMessage(String message);
}
