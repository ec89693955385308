package com.qihoo.pdown.uitls;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/** Bounded message queue between the engine threads; urgent messages go to the head. */
public class DataBuffer {
	private final LinkedBlockingDeque<Object> deque;

	public DataBuffer(int capacity) {
		deque = new LinkedBlockingDeque<Object>(capacity);
	}

	public void put(Object item) throws InterruptedException {
		deque.putLast(item);
	}

	public void insertTail(Object item) throws InterruptedException {
		deque.putLast(item);
	}

	public void offer(Object item) throws InterruptedException {
		deque.putLast(item);
	}

	public void putFirst(Object item) throws InterruptedException {
		deque.putFirst(item);
	}

	public void offerUrgent(Object item) throws InterruptedException {
		deque.putFirst(item);
	}

	public Object poll(long timeoutMs) throws InterruptedException {
		return deque.pollFirst(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public Object dequeue(long timeoutMs) throws InterruptedException {
		return deque.pollFirst(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public int size() {
		return deque.size();
	}
}
