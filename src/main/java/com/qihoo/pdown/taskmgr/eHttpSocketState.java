package com.qihoo.pdown.taskmgr;

public enum eHttpSocketState {
	eHttpInvalid, eHttpInit, eHttpConnecting, eHttpConnected, eHttpSendRequest, eHttpRecvHeader, eHttpRecvBody
}
