/*
 * Holds one task-manager request: its type, target task, payload, result, timing, and a Semaphore
 * for callers that wait.
 */
package com.qihoo.pdown.taskmgr;

import java.util.concurrent.Semaphore;

class TaskParam
{
	int type;
	Semaphore done;
	int taskId;
	int size;
	int offset;
	String url;
	String fileName;
	byte[] data;
	boolean sync;
	int index;
	TaskInfo query;
	String[] urls;
	Object extra;
	int result;
	long startTime;
	long endTime;
	long elapsed;
}
