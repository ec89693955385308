/*
 * Holds a single 20-byte digest array allocated at construction.
 */
package com.qihoo.pdown.taskmgr;

class HashBuffer {

	byte digest[];
	
	public HashBuffer(){
		digest = new byte[20];
	}
}
