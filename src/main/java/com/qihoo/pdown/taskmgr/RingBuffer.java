/*
 * Power-of-two array addressed by masking, so any int index maps to slot index & mask; it starts
 * with 16 slots.
 */
package com.qihoo.pdown.taskmgr;

class RingBuffer {

	Object buckets[] = null;
	int mask = 15;

	RingBuffer() {
		buckets = new Object[16];
	}

	Object get(int index) {
		assert buckets != null;
		return buckets == null ? null : buckets[mask & index];
	}

	void put(int index, Object obj) {
		assert buckets != null;
		buckets[mask & index] = obj;
	}

	/**
	 * Grows to at least double the size, doubling further until minIndex fits, e.g. mask 15 and
	 * minIndex 40 give 64 slots. Old slots are copied at indexes starting from maxIndex - minIndex
	 * and re-masked for the new size.
	 */
	void resize(int maxIndex, int minIndex) {
		int newSize = 2 * (mask + 1);
		while (minIndex >= newSize) {
			newSize *= 2;
		}
		Object newBuckets[] = new Object[newSize];
		int newMask = newSize - 1;
		for (int i = 0; i <= mask; i++) {
			newBuckets[newMask & (maxIndex - minIndex + i)] = get(maxIndex - minIndex + i);
		}
		mask = newMask;
		buckets = newBuckets;
	}

	void ensureCapacity(int maxIndex, int minIndex) {
		// Resizes only when minIndex is larger than the current mask, that is, when it falls
		// outside the slot range.
		if (minIndex > mask) {
			resize(maxIndex, minIndex);
		}
	}

	int size() {
		return mask + 1;
	}
}
