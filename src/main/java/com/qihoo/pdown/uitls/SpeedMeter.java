package com.qihoo.pdown.uitls;

/** Rolling byte-rate meter over one-second slots; speeds are in bytes per second. */
public class SpeedMeter {
	private static final int SLOTS = 64;
	private final long[] bytes = new long[SLOTS];
	private final long[] seconds = new long[SLOTS];
	private long pending = 0;

	public synchronized void addBytes(int length, boolean received, long nowMs) {
		long second = nowMs / 1000;
		int slot = (int) (second % SLOTS);
		if (seconds[slot] != second) {
			seconds[slot] = second;
			bytes[slot] = 0;
		}
		bytes[slot] += length;
		pending += length;
	}

	public void add(int length, boolean received, long nowMs) {
		addBytes(length, received, nowMs);
	}

	public void addSample(int length, long nowMs) {
		addBytes(length, true, nowMs);
	}

	/** Average speed over the last secs whole seconds before nowMs. */
	public synchronized int currentSpeed(int secs, long nowMs) {
		long second = nowMs / 1000;
		long total = 0;
		for (int i = 1; i <= secs; i++) {
			int slot = (int) ((second - i) % SLOTS);
			if (seconds[slot] == second - i) {
				total += bytes[slot];
			}
		}
		return (int) (total / secs);
	}

	public int getSpeed(int secs, long nowMs) {
		return currentSpeed(secs, nowMs);
	}

	/** Bytes counted since the last call. */
	public synchronized long fetchBytes() {
		long result = pending;
		pending = 0;
		return result;
	}
}
