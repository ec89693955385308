/*
 * Groups per-task bookkeeping with no behaviour of its own: position, status, progress, size, the
 * task, connection details and flags.
 */
package com.qihoo.pdown.taskmgr;

class TaskInfo2 {

    int index;
    int status;

    int progress, threadCount, retries;
    long size;

    HttpTask task;
    int cid;
    String ip;
    String url;
    boolean isTfw;
    boolean useTestProxy;
    int state;
    int option;
    int errorCount;
    int linkType;
    long connectTime;
    String message;
    String name;

    int priority;
    boolean paused;
    boolean finished;

}
