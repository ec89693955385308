/*
 * A reusable gate: threads in awaitRelease wait while the flag is set, and release wakes all of
 * them.
 */
package com.qihoo.utils;

/**
 * 用于需要等待其他线程处理完成后才执行的操作
 */
public class BlockingFlag {
	private boolean blocked = true;
	
	public synchronized void block(){
		blocked = true;
	}
	
	public synchronized void release(){
		blocked = false;
		this.notifyAll();
	}
	
	public synchronized void awaitRelease(){
		while(blocked){
			try {
				this.wait();
			} catch (InterruptedException e) {
				// Interruption is swallowed and the wait resumes, so only release ends it.
				e.printStackTrace();
			}
		}
	}
}
