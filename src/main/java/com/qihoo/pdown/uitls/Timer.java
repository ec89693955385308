package com.qihoo.pdown.uitls;

/** Stopwatch in milliseconds. */
public class Timer {
	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public long stop() {
		stopTime = System.currentTimeMillis();
		running = false;
		return elapsed();
	}

	public void reset() {
		startTime = System.currentTimeMillis();
		stopTime = startTime;
	}

	public long elapsed() {
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}
}
