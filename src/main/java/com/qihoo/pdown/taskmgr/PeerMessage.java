/*
 * Serializes a TaskHeader followed by kind and flag bytes, a 20-byte info hash and a 20-byte peer
 * id into one array of the header length plus 42 bytes.
 */
package com.qihoo.pdown.taskmgr;

import java.nio.ByteBuffer;

class PeerMessage {
	
	TaskHeader header;
	byte kind;
	byte flag;
	byte[] infoHash;
	byte[] peerId;
	
	public PeerMessage() {
		header = new TaskHeader();
		infoHash = new byte[20];
		peerId = new byte[20];
	}
	
	public static short getLength(){
		return (short)(TaskHeader.getLength() + 1 + 1 + 20 + 20);
	}
	
	public byte[] toBytes(){
		// With the 30-byte TaskHeader this is 72 bytes; put throws if infoHash or peerId is
		// replaced by a longer array.
		ByteBuffer buffer = ByteBuffer.allocate(PeerMessage.getLength());
		buffer.put(header.toBytes());
		buffer.put(kind);
		buffer.put(flag);
		buffer.put(infoHash);
		buffer.put(peerId);
		return buffer.array();
	}
}
