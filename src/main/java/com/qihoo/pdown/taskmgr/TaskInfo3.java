/*
 * Holds the state of one download task: identity, file and URL, status flags, timing, sizes and
 * byte positions, error and retry counts, priority, and its HttpTask and TaskConfig. It has
 * package-private fields and no methods.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.TaskConfig;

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
	com.qihoo.pdown.uitls.SpeedMeter speed;
	boolean paused;
	boolean finished;
    HttpTask task;
    int cid;
    String ip;
    boolean isTfw;
    boolean useTestProxy;
    int option;
    int errorCount;
    int linkType;
    long startPos;
    long endPos;
    long curPos;
    long lastDataTime;
    int errorCode;
    int retryCount;
    int priority;
    TaskConfig config;
}
