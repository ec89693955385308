/*
 * Mutable record of one download's url, path, status, byte counts, speeds, timing, retry and
 * timeout settings. Every field is volatile, so a write on one thread is visible to readers on
 * others, though several fields read in a row are not one consistent snapshot.
 */
package com.qihoo.pdown.taskmgr;

public class TaskInfo {
	public volatile String url;
	public volatile String filePath;
	public volatile int mode;
	public volatile int status;
	public volatile long totalBytes;
	public volatile long downloadedBytes;
	public volatile long speed;
	public volatile long p2pSpeed;
	public volatile int averageSpeed;
	public volatile int subStatus;
	public volatile int retryCount;
	public volatile int maxRetries;
	public volatile long duration;
	public volatile int threadCount;
	public volatile long startTime;
	public volatile long endTime;
	public volatile int errorCode;
	public volatile long lastBytes;
	public volatile long lastUpdate;
	public volatile long elapsed;
	public volatile int version;
	public volatile int priority;
	public volatile int flags;
	public volatile int connectTimeout;
	public volatile int readTimeout;
	public volatile long offset;
	public volatile byte[] buffer;
}
