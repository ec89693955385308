package com.qihoo.pdown.taskmgr;

/** Kinds of disk result queued by DiskFile: open, write, hash check, rename. */
public class OpType {
	public static final int Z = 1;
	public static final int aa = 2;
	public static final int ab = 3;
	public static final int ad = 4;
}
