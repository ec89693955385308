/*
 * Fixed 30-byte header holding magic, length, type, subtype, flags, session id, file id, checksum
 * and three reserved shorts. toBytes writes them in that order with ByteBuffer, which is
 * big-endian by default, and parse reads the same offsets back through Config.readInt and
 * readShort.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;

import java.nio.ByteBuffer;

class TaskHeader{
	
	int magic;
	int length;
	byte type;
	byte subtype;
	
	short flags;
	int sessionId;
	int fileId;
	int checksum;
	short reserved1;
	short reserved2;
	short reserved3;
	
	public TaskHeader(){
		magic = 0;
		length = 0;
		type = 0;
		subtype = 0;
		flags = 0;
		sessionId = 0;
		fileId = 0;
		checksum = 0;
		reserved1 = 0;
		reserved2 = 0;
		reserved3 = 0;
	}
	
	public byte[] toBytes(){
		// Offsets: ints at 0, 4, 12, 16 and 20, type and subtype at 8 and 9, shorts at 10, 24, 26
		// and 28, totalling 4+4+1+1+2+4+4+4+2+2+2 = 30 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(TaskHeader.getLength());
		buffer.putInt(magic);
		buffer.putInt(length);
		buffer.put(type);
		buffer.put(subtype);
		buffer.putShort(flags);
		buffer.putInt(sessionId);
		buffer.putInt(fileId);
		buffer.putInt(checksum);
		buffer.putShort(reserved1);
		buffer.putShort(reserved2);
		buffer.putShort(reserved3);
		return buffer.array();
	}
	
	public static short getLength(){
		return 30;
	}
	
	public boolean parse(byte[] buf){
		boolean result = false;
		// Buffers under 30 bytes return false with fields unchanged; longer ones are read from the
		// start only.
		if(buf.length >= TaskHeader.getLength()){
			magic = Config.readInt(buf, 0);
			length = Config.readInt(buf, 4);
			type = (byte)buf[8];
			subtype = (byte)buf[9];
			flags = Config.readShort(buf, 10);
			sessionId = Config.readInt(buf, 12);
			fileId = Config.readInt(buf, 16);
			checksum = Config.readInt(buf, 20);
			reserved1 = Config.readShort(buf, 24);
			reserved2 = Config.readShort(buf, 26);
			reserved3 = Config.readShort(buf, 28);
			result = true;
		}
		return result;
	}
}
