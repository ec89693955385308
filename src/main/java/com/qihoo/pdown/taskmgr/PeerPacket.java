/*
 * Packet fields for a typed block transfer, with a 20-byte payload array and a BlockRef reference.
 */
package com.qihoo.pdown.taskmgr;

class PeerPacket {
	byte type;
	byte flags;
	byte reserved;
	byte ack;
	int index;
	int begin;
	int length;
	byte[] payload = new byte[20];
	BlockRef ref;
}
