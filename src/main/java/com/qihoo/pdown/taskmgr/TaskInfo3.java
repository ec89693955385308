package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.TaskConfig;

/**
 * Plain per-task data holder; every field starts at the Java default.
 */
class TaskInfo3
{
	int taskId;
	String fileName;
	String url;
	int  status;
	long startTime;
	long endTime;
	long totalSize;
	long loadedSize;
	long speed;
	boolean paused;
	boolean finished;
    HttpTask peer;
    int errorCode;
    int retryCount;
    int priority;
    TaskConfig config;
}
