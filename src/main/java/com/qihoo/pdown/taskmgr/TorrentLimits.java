package com.qihoo.pdown.taskmgr;

public class TorrentLimits {
	public static final int MAX_TORRENT_SIZE = 2 * 1024 * 1024;
}
