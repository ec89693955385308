package com.qihoo.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Threads named "name-N" so they can be told apart in logs and traces. */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }

    /** A new, not yet started thread with this name. */
    public static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    public static Thread createThread(String name, int priority, Runnable runnable) {
        Thread thread = newThread(name, runnable);
        thread.setPriority(priority);
        return thread;
    }
}
