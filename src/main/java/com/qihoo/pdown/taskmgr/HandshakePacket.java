/*
 * Parses a fixed 68-byte handshake: a length byte at 0, a 19-byte protocol string at 1, 8 reserved
 * bytes at 20, a 20-byte info hash at 28 and a 20-byte peer id at 48.
 */
package com.qihoo.pdown.taskmgr;

class HandshakePacket {
	
	byte pstrLength;
	byte[] protocol;
	byte[] reserved;
	byte[] infoHash;
	byte[] peerId;
	
	HandshakePacket() {
		protocol = new byte[19];
		reserved = new byte[8];
		infoHash = new byte[20];
		peerId = new byte[20];
	}
	
	public static short getLength(){
		return 68;
	}
	
	/**
	 * A buffer shorter than 68 bytes returns false and leaves every field as it was; bytes past 68
	 * are ignored.
	 */
	public boolean parse(byte[] buf){
		boolean result = false;
		if(buf.length >= HandshakePacket.getLength()){
			pstrLength = buf[0];
			System.arraycopy(buf, 1, protocol, 0, 19);
			System.arraycopy(buf, 20, reserved, 0, 8);
			System.arraycopy(buf, 28, infoHash, 0, 20);
			System.arraycopy(buf, 48, peerId, 0, 20);
			result = true;
		}
		return result;
	}
}
