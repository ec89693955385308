package com.qihoo.pdown.taskmgr;

public enum eConnState {
	eConnInit, eConnPending, eConnHalf, eConnComplete, eConnClosed
}
