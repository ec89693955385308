package com.qihoo.pdown.uitls;

import java.util.HashSet;
import java.util.Set;

/** Hands out connection ids (cids) unique across all tasks; kind 1 is p2p, 2 is http. */
public class CidManager {
	private final Set<Integer> used = new HashSet<Integer>();
	private int next = 1;

	public synchronized int allocate(int kind) {
		while (used.contains(next) || next <= 0) {
			next = next <= 0 ? 1 : next + 1;
		}
		int cid = next++;
		used.add(cid);
		return cid;
	}

	public synchronized void release(int cid) {
		used.remove(cid);
	}
}
