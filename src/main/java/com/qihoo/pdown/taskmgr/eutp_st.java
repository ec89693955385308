package com.qihoo.pdown.taskmgr;

public enum eutp_st {
	ST_DATA, ST_FIN, ST_STATE, ST_RESET, ST_SYN
}
