package com.qihoo.pdown.taskmgr;

import java.net.InetAddress;
import java.util.concurrent.Semaphore;

/** One request posted to the AsyncNetwork loop. */
public class AsyncMsg {
	eAsyncNetworkMsg type;
	ChannelHandler handler;
	byte[] data;
	Object payload;
	int length;
	InetAddress[] addresses;
	Semaphore signal;
}
