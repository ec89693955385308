package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.SpeedMeter;

/** One peer connection of a task: the peer's address record and its session. */
class PeerSlot {
	PeerInfo info;
	PeerConnection connection;
	long createTime;
	long readyDelay;
	long dataDelay;
	SpeedMeter recvMeter;
}
