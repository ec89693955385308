package com.qihoo.pdown.taskmgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import com.qihoo.pdown.uitls.Config;

/**
 * Range and piece scheduler of one task. It keeps which bytes are done (merged intervals, shown as
 * a 16 KiB page bitmap for the disk meta file), the byte range each HTTP connection owns and the
 * blocks each peer connection has asked for. A new HTTP connection gets a free gap, or the second
 * half of the largest range still in progress; a connection that reaches the end of its range
 * goes on into the free or not yet started range after it.
 */
class FileManager {
	static final int PAGE_SIZE = 0x4000;
	private static final long MIN_SPLIT = 256 * 1024;

	/** Byte range [cur, end) an HTTP connection still has to fetch, from start. */
	private static class Range {
		long start;
		long cur;
		long end;
	}

	private final int taskId;
	private long fileSize = 0;
	private final TreeMap<Long, Long> done = new TreeMap<Long, Long>();
	private final Map<Integer, Range> ranges = new HashMap<Integer, Range>();
	private final Map<Integer, DownloadSlot> p2pConns = new HashMap<Integer, DownloadSlot>();
	private final Map<Integer, List<long[]>> slices = new HashMap<Integer, List<long[]>>();
	private final Map<Integer, ProgressBitmap> peerBitmaps = new HashMap<Integer, ProgressBitmap>();
	private final List<byte[]> pieceHashes = new ArrayList<byte[]>();
	private final ProgressBitmap verified = new ProgressBitmap();
	private int httpSlots = 1;
	private int p2pSlots = 1;
	private int maxConnect = 1;
	private long downloadedLen = 0;
	private long restoredLen = 0;
	private long p2pLen = 0;
	private long p2sLen = 0;
	private int lastError = 0;

	FileManager(int taskId) {
		this.taskId = taskId;
	}

	public void setHttpSlots(int slots) {
		httpSlots = slots;
	}

	public void setP2pSlots(int slots) {
		p2pSlots = slots;
	}

	public void setMaxConnect(int count) {
		maxConnect = count;
	}

	public synchronized void init() {
		done.clear();
		ranges.clear();
		downloadedLen = restoredLen = p2pLen = p2sLen = 0;
	}

	public synchronized void release() {
		stop();
		p2pConns.clear();
		peerBitmaps.clear();
	}

	/** Drops every connection's claim; the bytes done stay. */
	public synchronized void stop() {
		ranges.clear();
		slices.clear();
	}

	public synchronized void setFileSize(long size) {
		fileSize = size;
		for (Range r : ranges.values()) {
			if (r.end > size) {
				r.end = size;
			}
		}
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getDownloadedLen() {
		return downloadedLen;
	}

	public long getRestoredLen() {
		return restoredLen;
	}

	public void setRestoredLen(long len) {
		restoredLen = len;
	}

	public long getP2pLen() {
		return p2pLen;
	}

	public long getP2sLen() {
		return p2sLen;
	}

	public int getLastError() {
		return lastError;
	}

	public synchronized boolean isComplete() {
		return fileSize > 0 && doneBytes(0, fileSize) == fileSize;
	}

	// done intervals

	/** Marks [s, e) done and returns how many of those bytes were not done before. */
	private long markDone(long s, long e) {
		if (e <= s) {
			return 0;
		}
		long added = (e - s) - doneBytes(s, e);
		Map.Entry<Long, Long> before = done.floorEntry(s);
		if (before != null && before.getValue() >= s) {
			s = before.getKey();
			e = Math.max(e, before.getValue());
		}
		Iterator<Map.Entry<Long, Long>> it = done.tailMap(s, true).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Long> next = it.next();
			if (next.getKey() > e) {
				break;
			}
			e = Math.max(e, next.getValue());
			it.remove();
		}
		done.put(s, e);
		return added;
	}

	private void clearDone(long s, long e) {
		Map.Entry<Long, Long> before = done.floorEntry(s);
		if (before != null && before.getValue() > s) {
			done.put(before.getKey(), s);
			if (before.getValue() > e) {
				done.put(e, before.getValue());
			}
		}
		Iterator<Map.Entry<Long, Long>> it = done.tailMap(s, true).entrySet().iterator();
		List<long[]> tails = new ArrayList<long[]>();
		while (it.hasNext()) {
			Map.Entry<Long, Long> next = it.next();
			if (next.getKey() >= e) {
				break;
			}
			if (next.getValue() > e) {
				tails.add(new long[] {e, next.getValue()});
			}
			it.remove();
		}
		for (long[] t : tails) {
			done.put(t[0], t[1]);
		}
		done.remove(s, s);
	}

	private long doneBytes(long s, long e) {
		long n = 0;
		Map.Entry<Long, Long> before = done.floorEntry(s);
		if (before != null && before.getValue() > s) {
			n += Math.min(e, before.getValue()) - s;
		}
		for (Map.Entry<Long, Long> next : done.subMap(s, false, e, false).entrySet()) {
			n += Math.min(e, next.getValue()) - next.getKey();
		}
		return n;
	}

	/** End of the done interval holding pos, or pos when pos is not done. */
	private long doneEnd(long pos) {
		Map.Entry<Long, Long> before = done.floorEntry(pos);
		return before != null && before.getValue() > pos ? before.getValue() : pos;
	}

	private Range ownerAt(long pos) {
		for (Range r : ranges.values()) {
			if (r.cur <= pos && pos < r.end) {
				return r;
			}
		}
		return null;
	}

	/** First byte at or after pos that is done or owned, or the file end. */
	private long freeEnd(long pos) {
		long end = fileSize;
		Map.Entry<Long, Long> after = done.ceilingEntry(pos);
		if (after != null) {
			end = Math.min(end, after.getKey());
		}
		for (Range r : ranges.values()) {
			if (r.cur >= pos && r.cur < end) {
				end = r.cur;
			}
		}
		return end;
	}

	// page bitmap

	public synchronized byte[] getBitmap() {
		int pages = (int) ((fileSize + PAGE_SIZE - 1) / PAGE_SIZE);
		ProgressBitmap bitmap = new ProgressBitmap();
		bitmap.allocate((pages + 7) / 8);
		for (int i = 0; i < pages; i++) {
			long s = (long) i * PAGE_SIZE;
			long e = Math.min(fileSize, s + PAGE_SIZE);
			bitmap.setBit(i, doneBytes(s, e) == e - s);
		}
		return bitmap.getBytes();
	}

	public int getBitmapSize() {
		return (int) (((fileSize + PAGE_SIZE - 1) / PAGE_SIZE + 7) / 8);
	}

	/** Restores the page bitmap of a meta file; the pages set count as restored bytes. */
	public synchronized void loadBitmap(byte[] data, int offset, int length) {
		byte[] bytes = new byte[length];
		System.arraycopy(data, offset, bytes, 0, length);
		ProgressBitmap bitmap = new ProgressBitmap(bytes, length);
		int pages = (int) ((fileSize + PAGE_SIZE - 1) / PAGE_SIZE);
		for (int i = 0; i < pages; i++) {
			if (bitmap.isSet(i)) {
				restoredLen += markDone((long) i * PAGE_SIZE, Math.min(fileSize, (long) (i + 1) * PAGE_SIZE));
			}
		}
	}

	// HTTP ranges

	public synchronized boolean addHttpConn(int cid, String host, int port) {
		return true;
	}

	/** Gives cid a range; end 0 asks for the whole file while its size is unknown. */
	public synchronized boolean allocRange(int cid, long[] start, long[] end) {
		Range r = new Range();
		if (fileSize == 0) {
			if (!ranges.isEmpty()) {
				lastError = 315;
				return false;
			}
			r.end = Long.MAX_VALUE;
			start[0] = 0;
			end[0] = 0;
			ranges.put(cid, r);
			return true;
		}
		long gapStart = -1;
		long gapLen = 0;
		for (long pos = doneEnd(0); pos < fileSize; ) {
			Range owner = ownerAt(pos);
			if (owner != null) {
				pos = doneEnd(owner.end);
				continue;
			}
			long e = freeEnd(pos);
			if (e - pos > gapLen) {
				gapStart = pos;
				gapLen = e - pos;
			}
			pos = doneEnd(e);
		}
		if (gapStart >= 0) {
			r.start = r.cur = gapStart;
			r.end = gapStart + gapLen;
		} else {
			Range largest = null;
			for (Range other : ranges.values()) {
				if (largest == null || other.end - other.cur > largest.end - largest.cur) {
					largest = other;
				}
			}
			if (largest == null || largest.end - largest.cur < 2 * MIN_SPLIT) {
				lastError = 315;
				return false;
			}
			long mid = (largest.cur + (largest.end - largest.cur) / 2) / PAGE_SIZE * PAGE_SIZE;
			r.start = r.cur = mid;
			r.end = largest.end;
			largest.end = mid;
		}
		ranges.put(cid, r);
		start[0] = r.start;
		end[0] = r.end;
		return true;
	}

	/**
	 * Records the bytes [s, e) cid fetched. At the end of its range the connection goes on into a
	 * free range or one whose owner has fetched nothing yet; when it cannot, its range is closed and
	 * 316 returned. A connection that lost its range gets 316 too.
	 */
	public synchronized boolean writeRange(int cid, long s, long e) {
		Range r = ranges.get(cid);
		if (r == null) {
			lastError = 316;
			return false;
		}
		while (true) {
			long added = markDone(Math.max(s, r.start), Math.min(e, r.end));
			downloadedLen += added;
			p2sLen += added;
			r.cur = Math.max(r.cur, Math.min(e, r.end));
			if (r.cur < r.end) {
				return true;
			}
			long next = r.end;
			ranges.remove(cid);
			Range owner = ownerAt(next);
			if (owner != null && owner.cur == owner.start && owner.end > next) {
				r.end = owner.end;
				ranges.values().remove(owner);
			} else if (owner == null && next < fileSize && doneEnd(next) == next && freeEnd(next) > next) {
				r.end = freeEnd(next);
			} else {
				lastError = 316;
				return false;
			}
			ranges.put(cid, r);
		}
	}

	public synchronized void releaseConn(int cid) {
		ranges.remove(cid);
		List<long[]> asked = slices.remove(cid);
		DownloadSlot slot = p2pConns.get(cid);
		if (asked != null && slot != null) {
			for (long[] a : asked) {
				slot.removeRecord(a[0], a[1] - a[0]);
			}
		}
	}

	// pieces and peers

	public synchronized boolean loadTorrent(byte[] meta, int length, String hash) {
		TorrentParser parser = new TorrentParser();
		byte[] expected = new byte[Config.hashLength];
		Config.parseHash(hash, expected);
		if (!parser.load(meta, length) || !parser.verifyPieces(expected)) {
			return false;
		}
		if (fileSize == 0) {
			setFileSize(parser.getFileLength());
		} else if (fileSize != parser.getFileLength()) {
			return false;
		}
		pieceHashes.clear();
		for (int i = 0; parser.getPieceHash(i) != null; i++) {
			pieceHashes.add(parser.getPieceHash(i));
		}
		return true;
	}

	public int getPieceSize() {
		return Config.calcPieceSize(fileSize);
	}

	public int getPieceCount() {
		return fileSize == 0 ? 0 : (int) ((fileSize + getPieceSize() - 1) / getPieceSize());
	}

	public byte[] getPieceHash(int index) {
		return index < pieceHashes.size() ? pieceHashes.get(index) : null;
	}

	private long pieceStart(int index) {
		return (long) index * getPieceSize();
	}

	private long pieceEnd(int index) {
		return Math.min(fileSize, pieceStart(index + 1));
	}

	public synchronized void setPieceDone(int index) {
		markDone(pieceStart(index), pieceEnd(index));
	}

	public synchronized void setPieceVerified(int index) {
		verified.setBit(index, true);
	}

	/** A piece whose hash is wrong is fetched again. */
	public synchronized void setPieceFailed(int index) {
		long len = pieceEnd(index) - pieceStart(index);
		long had = doneBytes(pieceStart(index), pieceEnd(index));
		clearDone(pieceStart(index), pieceEnd(index));
		downloadedLen = Math.max(0, downloadedLen - had);
		p2pLen = Math.max(0, p2pLen - Math.min(had, len));
	}

	public synchronized boolean addP2pConn(int cid, String ip, int port, byte[] extra, int flags, byte[] peerId, int connType) {
		DownloadSlot slot = new DownloadSlot(taskId, 1, ip + ":" + port, PAGE_SIZE, fileSize);
		slot.setP2pType(connType == eP2pType.eP2pTypeUtp.ordinal() ? eP2pType.eP2pTypeUtp : eP2pType.eP2pTypeTcp);
		p2pConns.put(cid, slot);
		return true;
	}

	public synchronized DownloadSlot getP2pConn(int cid) {
		return p2pConns.get(cid);
	}

	public synchronized Vector<Integer> getP2pConnIds() {
		return new Vector<Integer>(p2pConns.keySet());
	}

	public synchronized void setPeerBitmap(int cid, byte[] bitmap, int length) {
		peerBitmaps.put(cid, new ProgressBitmap(bitmap, length));
	}

	public synchronized void onHave(int cid, int index) {
		ProgressBitmap bitmap = peerBitmaps.get(cid);
		if (bitmap == null) {
			bitmap = new ProgressBitmap();
			peerBitmaps.put(cid, bitmap);
		}
		bitmap.setPiece(index, true);
	}

	private boolean isAsked(long s) {
		for (List<long[]> list : slices.values()) {
			for (long[] a : list) {
				if (a[0] == s) {
					return true;
				}
			}
		}
		return ranges.values().size() > 0 && ownerAt(s) != null;
	}

	/** Picks the next 16 KiB block, within one piece the peer has, that is neither done nor asked for. */
	public synchronized boolean allocSlice(int cid, int[] index, int[] start, int[] end) {
		ProgressBitmap bitmap = peerBitmaps.get(cid);
		for (int i = 0; i < getPieceCount(); i++) {
			if (bitmap == null || !bitmap.isSet(i)) {
				continue;
			}
			for (long s = pieceStart(i); s < pieceEnd(i); s += PAGE_SIZE) {
				long e = Math.min(pieceEnd(i), s + PAGE_SIZE);
				if (doneBytes(s, e) == e - s || isAsked(s)) {
					continue;
				}
				List<long[]> list = slices.get(cid);
				if (list == null) {
					list = new ArrayList<long[]>();
					slices.put(cid, list);
				}
				list.add(new long[] {s, e});
				DownloadSlot slot = p2pConns.get(cid);
				if (slot != null) {
					slot.addRecord(s, e - s);
				}
				index[0] = i;
				start[0] = (int) (s - pieceStart(i));
				end[0] = (int) (e - pieceStart(i));
				return true;
			}
		}
		lastError = 315;
		return false;
	}

	/** Records a block a peer sent; a block nobody asked for is refused with 316. */
	public synchronized boolean writeSlice(int cid, int index, int start, int end) {
		long s = pieceStart(index) + start;
		long e = pieceStart(index) + end;
		List<long[]> list = slices.get(cid);
		long[] asked = null;
		if (list != null) {
			for (long[] a : list) {
				if (a[0] == s && a[1] == e) {
					asked = a;
				}
			}
		}
		if (asked == null) {
			lastError = 316;
			return false;
		}
		list.remove(asked);
		DownloadSlot slot = p2pConns.get(cid);
		if (slot != null) {
			slot.removeRecord(s, e - s);
			slot.addDownloaded(end - start);
		}
		long added = markDone(s, e);
		downloadedLen += added;
		p2pLen += added;
		return true;
	}
}
