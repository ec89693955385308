package com.qihoo.pdown.taskmgr;

/**
 * Plain field holder; no invariants are enforced here.
 */
class TaskInfo2 {

    int index;
    int status;

    int progress, threadCount, retries;
    long size;

    HttpTask proxy;
    String message;
    String name;

    int priority;
    boolean paused;
    boolean finished;

}
