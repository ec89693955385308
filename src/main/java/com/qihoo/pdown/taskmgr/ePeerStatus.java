package com.qihoo.pdown.taskmgr;

public enum ePeerStatus {
	ePeerInit, ePeerNegotiating, ePeerRunning, ePeerStopped
}
