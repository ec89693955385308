/*
 * Sortable range entry whose order depends on the shared static sortMode: mode 0 puts longer
 * ranges first, mode 1 orders by group then time, any other mode treats all entries as equal.
 */
package com.qihoo.pdown.taskmgr;

@SuppressWarnings({"rawtypes"})
class PeerEntry implements Comparable {

	@Override
	public int compareTo(Object arg0) {
		return this.compareWith((PeerEntry)arg0);
	}

	// Static, so changing it changes how every entry compares.
	public static int sortMode = 0;
	public int priority = 0;
	public boolean done = false;
	public int start = 0;
	public int end = 0;
	public long time = 0;
	public long timestamp = 0;
	public int group = 0;

	public PeerEntry() {
	}

	public int getLength() {
		// abs gives the same length whichever end is larger, e.g. start 10 and end 4 give 6.
		return Math.abs(end - start);
	}

	public int compareWith(PeerEntry other) {
		if (sortMode == 0) {
			return other.getLength() - getLength();
		}
		if (sortMode == 1) {
			if (group != other.group)
				return group - other.group;
			return time < other.time ? -1 : (time == other.time ? 0 : 1);
		}
		return 0;
	}
}
