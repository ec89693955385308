/*
 * Message header fields, with the payload array fixed at 12 bytes on construction.
 */
package com.qihoo.pdown.taskmgr;

class MsgHeader {

	public int sequence;
	public short flags;
	public byte payload[];
	public byte type;
	public byte status;
	
	MsgHeader(){
		payload = new byte[12];
	}
}
