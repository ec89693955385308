package com.qihoo.pdown.uitls;

import java.util.ArrayDeque;

/**
 * Message queue between the engine threads. put, offer and insertTail wait while the queue holds
 * its capacity; offerUrgent queues in order without waiting for room; putFirst goes to the head.
 */
public class DataBuffer {
	private final ArrayDeque<Object> deque = new ArrayDeque<Object>();
	private final int capacity;

	public DataBuffer(int capacity) {
		this.capacity = capacity;
	}

	public synchronized void put(Object item) throws InterruptedException {
		while (deque.size() >= capacity) {
			wait();
		}
		deque.addLast(item);
		notifyAll();
	}

	public void insertTail(Object item) throws InterruptedException {
		put(item);
	}

	public void offer(Object item) throws InterruptedException {
		put(item);
	}

	public synchronized void offerUrgent(Object item) {
		deque.addLast(item);
		notifyAll();
	}

	public synchronized void putFirst(Object item) {
		deque.addFirst(item);
		notifyAll();
	}

	public synchronized Object poll(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (deque.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		Object item = deque.pollFirst();
		notifyAll();
		return item;
	}

	public Object dequeue(long timeoutMs) throws InterruptedException {
		return poll(timeoutMs);
	}

	public synchronized int size() {
		return deque.size();
	}
}
