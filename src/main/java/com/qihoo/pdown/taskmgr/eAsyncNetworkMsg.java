package com.qihoo.pdown.taskmgr;

public enum eAsyncNetworkMsg {
	eAsyncCreateTCPSocket, eAsyncCreateUDPSocket, eAsyncCreateUDPTrackerSocket, eAsyncConnect, eAsyncCloseSocket, eAsyncCloseUTPSocket, eAsyncSendMsg, eAsyncUdpSendMsg, eAsyncUdpSendMsgTo, eAsyncDNS, eSyncCloseSocket, eSyncUninit
}
