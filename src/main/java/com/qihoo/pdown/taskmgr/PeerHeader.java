/*
 * Parses a 17-byte header through Config.readInt: a 4-byte message length at 0, a 1-byte id at 4,
 * then piece index, begin and block length as 4-byte ints at 5, 9 and 13.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;

class PeerHeader {
	int messageLength;
	byte messageId;
	
	int pieceIndex;
	int begin;
	int blockLength;
	
	public static short getLength(){
		return 17;
	}
	
	public boolean parse(byte[] buf){
		boolean result = false;
		// Shorter buffers return false and leave the fields unchanged.
		if(buf.length >= PeerHeader.getLength()){
			messageLength = Config.readInt(buf, 0);
			messageId = (byte)buf[4];
			
			pieceIndex = Config.readInt(buf, 5);
			begin = Config.readInt(buf, 9);
			blockLength = Config.readInt(buf, 13);
			result = true;
		}
		return result;
	}
}
