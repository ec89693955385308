package com.qihoo.pdown.taskmgr;

/** Address record of a peer from a tracker reply or an incoming connection; sequence is its IP, flags its port. */
class PeerInfo {
	int peerStatus;
	int sequence;
	int flags;
	byte type;
	byte status;
	boolean incoming;
	long bytesReceived;
	int sentCount;
	byte[] hashBytes = new byte[20];
	int connId;
	long lastRecvTime;
	long lastSeenTime;
	ProgressBitmap pieces = new ProgressBitmap();
	int packetCount;
	int seenCount;
	int lastSize;
}
