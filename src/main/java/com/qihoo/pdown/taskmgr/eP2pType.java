package com.qihoo.pdown.taskmgr;

public enum eP2pType {
	eP2pTypeTcp, eP2pTypeUtp
}
