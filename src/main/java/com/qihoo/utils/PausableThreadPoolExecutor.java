/*
 * A thread pool that makes each worker wait before running a task while a paused flag is set,
 * tracks started tasks in a lazily built concurrent queue, and rethrows failures captured by
 * submitted futures. beforeExecute adds each task to that queue and afterExecute removes it. As a
 * result, isPending sees both started and waiting tasks, and shutdownNow returns both.
 */
package com.qihoo.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor {
	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition resumeCondition = pauseLock.newCondition();
	private boolean paused = false;
	private Queue<Runnable> taskQueue;
	
	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				threadFactory);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// The queue is created by the first task, so shutdown, shutdownNow and isPending must
		// allow it to be null until then.
		if (taskQueue == null) {
			synchronized (PausableThreadPoolExecutor.class) {
				if (taskQueue == null)
					taskQueue = new ConcurrentLinkedQueue<Runnable>();
			}
		}
		// The task is recorded before the pause wait, so the task of a waiting worker still counts
		// as pending.
		taskQueue.add(r);
		// Block the worker while the pool is paused.
		pauseLock.lock();
		try {
			while (paused) {
				resumeCondition.await();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; returning here lets the task run even though the pool
			// is paused.
			t.interrupt();
			return;
		} finally {
			pauseLock.unlock();
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		taskQueue.remove(r);
		// Tasks from submit are FutureTasks, which keep their exception instead of passing it as
		// t; get returns at once because the task has already finished.
		if (t == null && r instanceof Future<?>) {
			try {
				((Future<?>) r).get();
			} catch (InterruptedException | CancellationException e) {
				if (Logger.isDebug())
					Logger.debug("PausableThreadPoolExecutor", "afterExecute", e);
			} catch (ExecutionException e) {
				if (Logger.isDebug())
					Logger.debug("PausableThreadPoolExecutor", "ExecutionException", e);
				// Throwing here ends the worker thread, and the pool replaces it.
				throw new RuntimeException("PausableThreadPoolExecutor.afterExecute", e);
			}
		}
	}

	@Override
	public void shutdown() {
		if (taskQueue != null)
			taskQueue.clear();
		super.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		List<Runnable> tasks;
		if(taskQueue != null) {
			tasks = new ArrayList<>();
			tasks.addAll(taskQueue);
			taskQueue.clear();
			tasks.addAll(super.shutdownNow());
		}else{
			tasks = super.shutdownNow();
		}
		return tasks;
	}
	
	public boolean isPending(Runnable r) {
		if ((taskQueue != null && taskQueue.contains(r)) || (getQueue().contains(r)))
			return true;
		return false;
	}
}
