/*
 * Base for runnable tasks that sort by an integer priority, higher first, and push progress
 * updates to an optional listener tagged with taskId. compareTo casts its argument to
 * PriorityTask, so mixing other types into a sorted collection throws ClassCastException.
 */
package com.qihoo.appstore.task;

import android.content.Context;

public abstract class PriorityTask implements Comparable, Runnable {
	protected Context context;
	public interface TaskListener {
		void onProgress(Object param, int taskId, int progress);

	}

	@Override
	public int compareTo(Object another) {
		return comparePriority((PriorityTask) another);
	}

	private int priority = 0;
	public PriorityTask(int priority) {
		this.priority = priority;
	}
	protected int taskId;
	protected TaskListener listener;// 当进度更新后，立即通知listener
	
	/**
	 * 通知进度
	 */
	protected void notifyProgress(Object param, int progress) {
		if (this.listener != null) {
			this.listener.onProgress(param, taskId, progress);
		}
	}

	
	/**
	 * 获得taskId
	 */
	public int getTaskId() {
		return taskId;
	}
   
	/**
	 * 设置监听器
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * 比较优先级
	 * @param task 比较task
	 * @return -1：自己的优先级高 0：优先级相同  1：自己的优先级低
	 */
	public int comparePriority(PriorityTask task) {
		// Example: priorities 5 and 3 give -1, so in ascending order, as in a PriorityQueue, the
		// task with priority 5 comes out first.
		return this.priority < task.priority ? 1 : (this.priority > task.priority ? -1 : 0);
	}

}
