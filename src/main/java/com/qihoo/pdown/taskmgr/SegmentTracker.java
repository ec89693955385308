/*
 * Records which pages have been marked for one url and port, and counts retries per page. pageMap
 * is filled with -1 markers on the first markRange, and a marked page then stores its own index.
 * retries holds one IntPair per page, with the page in first and its count in second.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;

import java.util.Vector;

@SuppressWarnings("rawtypes")
class SegmentTracker {
	Vector<Object> pageMap = new Vector<Object>();
	private String url;
	private int port;
	Vector<IntPair> retries = new Vector<IntPair>();
	
	public SegmentTracker(String url, int port){
		this.url = url;
		this.port = port;
	}
	
	public void markRange(int startPage, int endPage, int totalPages){
		// A reversed range is ignored, and the map stays unfilled if this is the first call.
		if(endPage < startPage) return;
		if(pageMap.size() == 0){
			// Inclusive of totalPages, so the map gets totalPages + 1 entries; later calls never
			// grow it, and a page beyond that throws from set.
			for(int i=0; i<=totalPages; i++){
				pageMap.add(new Integer(-1));
			}
		}
		for(int i=startPage; i<=endPage; i++){
			if(!this.isDone(i)){
				pageMap.set(i, i);
			}
		}
	}
	
	public boolean matchesUrl(String url, int port){
		return (Config.stringEquals(url, this.url) && (port == this.port));
	}
	
	public boolean isDone(int index){
		// Pages outside the map, including every page before the first markRange, count as not
		// done.
		if(index >= pageMap.size())
			return false;
		return ((Integer)pageMap.get(index) != -1);
	}
	
	public boolean exceedsRetries(int page){
		boolean exceeds = false;
		for(int i=0; i<retries.size(); i++){
			IntPair pair = retries.get(i);
			// True only once a page's count is above 10, i.e. from the 11th recorded retry.
			if((pair.first == page) && (pair.second > 10)){
				exceeds = true;
				break;
			}
		}
		return exceeds;
	}
	
	public void recordRetry(int page){
		// Any existing pair for the page is removed and replaced by a new one with count + 1, so
		// each page keeps at most one pair; a first retry starts at 1.
		int retries = 1;
		for(int i=0; i<this.retries.size(); i++){
			IntPair pair = this.retries.get(i);
			if((pair.first == page)){
				retries = pair.second + 1;
				this.retries.remove(i);
				break;
			}
		}
		IntPair pair = new IntPair();
		pair.first = page;
		pair.second = retries;
		
		this.retries.add(pair);
	}
}
