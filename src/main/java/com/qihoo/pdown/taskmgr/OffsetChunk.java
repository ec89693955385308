/*
 * A data chunk tagged with its file offset and valid size, ordered by offset so sorted chunks come
 * out in ascending file order.
 */
package com.qihoo.pdown.taskmgr;

@SuppressWarnings({"rawtypes"})
class OffsetChunk implements Comparable {

	@Override
	public int compareTo(Object arg0) {
		return this.compareOffset((OffsetChunk)arg0);
	}

	public long offset = 0;
	public byte[] data = null;
	public int size = 0;

	public OffsetChunk(long offset, byte[] data, int size) {
		this.offset = offset;
		this.data = data;
		this.size = size;
	}
	
	public int compareOffset(OffsetChunk other) {
		// Explicit comparison keeps two long offsets from overflowing an int result; e.g. offsets
		// 5 and 9 give -1.
		return (offset < other.offset) ? -1 : ((offset == other.offset) ? 0 : 1);
	}
}
