/*
 * Serializes a TaskHeader plus kind and flag bytes and 8 reserved bytes, all zero by default, into
 * a 40-byte array.
 */
package com.qihoo.pdown.taskmgr;

import java.nio.ByteBuffer;

class RequestMessage {
	TaskHeader header;
	byte kind;
	byte flag;
	byte[] reserved;
	
	public RequestMessage(){
		header = new TaskHeader();
		reserved = new byte[8];
		kind = 0;
		flag = 0;
		for(int i=0; i<8; i++){
			reserved[i] = 0;
		}
	}
	
	public byte[] toBytes(){
		// Sized from getLength, so header.toBytes must return exactly TaskHeader.getLength bytes
		// for the buffer to be filled exactly.
		ByteBuffer buffer = ByteBuffer.allocate(RequestMessage.getLength());
		buffer.put(header.toBytes());
		buffer.put(kind);
		buffer.put(flag);
		buffer.put(reserved);
		return buffer.array();
	}
	
	public static short getLength(){
		return (short)(TaskHeader.getLength() + 1 + 1 + 8);
	}
}
