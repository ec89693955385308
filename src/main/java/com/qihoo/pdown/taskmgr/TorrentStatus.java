package com.qihoo.pdown.taskmgr;

public enum TorrentStatus {
	TORRENT_STATUS_UNKNOWN, TORRENT_STATUS_EXIST_P2S, TORRENT_STATUS_EXIST_P2P
}
