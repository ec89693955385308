/*
 * Carries one request to the disk thread, with its payload and, for senders that wait, the
 * Semaphore and result passed back.
 */
package com.qihoo.pdown.taskmgr;

import java.util.concurrent.Semaphore;

class DiskMsg
{
	int taskId;
	boolean waitForResult;
	Semaphore done;
	int result;
	int type;
	int arg;
	long offset;
	byte[] data;
	int length;
	boolean resumable;
	String path;
	
	DiskMsg()
	{
		
	}
}
