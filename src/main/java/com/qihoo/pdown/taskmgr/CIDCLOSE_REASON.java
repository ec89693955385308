package com.qihoo.pdown.taskmgr;

public enum CIDCLOSE_REASON {
	CIDCLOSE_REASON_P2PCONN, CIDCLOSE_REASON_RELEASE
}
