/*
 * Base channel handler that adds a selectable channel, local and remote addresses, a closed flag
 * and an int state to PeerTransport. Every hook except close returns zero or does nothing, so
 * working behavior comes from subclasses that override them.
 */
package com.qihoo.pdown.taskmgr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;

public abstract class ChannelHandler extends PeerTransport {
	public SelectableChannel channel;
	public InetSocketAddress localAddress;
	public InetSocketAddress remoteAddress;
	/**
	 * Volatile, so a close on one thread is visible to other threads reading the flag.
	 */
	public volatile boolean closed = false;
	public int state = 0;
	
	public int connect(String address, int port){
		return 0;
	}
	
	/**
	 * Only marks the handler closed and returns zero; the channel field is not touched here.
	 */
	public int close(){
		closed = true;
		return 0;
	}
	
	void read(Object b, int offset, int length){
		
	}
	
	public int onResolved(InetAddress[] addresses){
		return 0;
	}
	
	public int onRead(byte[] buf){
		return 0;
	}
	
	public int process(int readyOps) throws IOException {
		return 0;
	}
	
	public void onConnected(InetSocketAddress address){
		
	}
	
	void write(Object b, int offset, int length){
		
	}
	
	public int handleEvent(int readyOps){
		return 0;
	}
	
	public int onTimeout(long address){
		return 0;
	}

	public void setInterest(int op){
		
	}
	
	public void clearInterest(int op){
		
	}
}
