/*
 * Holds two mutable int values, both starting at zero.
 */
package com.qihoo.pdown.taskmgr;

/**
 * 双int存储类
 */
class IntPair {
	public int first = 0;
	public int second = 0;
}
