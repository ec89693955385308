/*
 * Stores one download task's data in a temporary file plus a meta file that records a per-page
 * progress bitmap, and checks finished pieces against SHA-1 hashes. Incoming chunks go through
 * queueWrite into writeCache; tick later flushes them through writeBlockData, which splits each
 * chunk on 16 KB page boundaries and either writes a full page straight to the file or assembles
 * partial pages in memory until all their bytes are present. When every page of a piece is done,
 * the piece is hashed and the result goes to the TaskManager, either directly or through
 * pendingOps, which tick drains. open must run before writes reach disk, beginHashCheck followed
 * by repeated hashPendingBlocks calls builds a whole-file hash, and finish renames the temp file
 * to its final name.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Checksum;
import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class DiskFile {
	/**
	 * Opened by open on filePath plus Config.metaSuffix; saveMeta rewrites it from offset 0
	 * whenever the bitmap changes.
	 */
	RandomAccessFile metaFile;
	/**
	 * Temp data file (filePath plus Config.tempSuffix); it is renamed to filePath by finish.
	 */
	RandomAccessFile dataFile;
	private int taskId;
	private boolean writeToDisk = true;
	private boolean checkHash = true;
	private long lastCheckTime;
	private long lastFlushTime;
	private int errorCode;
	/**
	 * Expected 20-byte digest per piece, filled by setFileHash; while it is empty, finished pieces
	 * are not verified.
	 */
	private Vector<HashBuffer> blockHashes = new Vector<HashBuffer>();
	/**
	 * One slot per piece holding a SHA-1 computed when the piece finished, so checkBlockHash and
	 * hashPendingBlocks can skip re-reading it; slots are cleared after use.
	 */
	private Vector<byte[]> cachedHashes = new Vector<byte[]>();
	/**
	 * One entry per page: 0 means nothing buffered, a positive value is the highest end offset
	 * written so far, and unsetState (-1) means the page is fully on disk.
	 */
	private Vector<Integer> blockStates = new Vector<Integer>();
	/**
	 * Per-page 16384-byte assembly buffer for partial writes, null until the first partial write
	 * and dropped again by setBlockState.
	 */
	private Vector<byte[]> blockBuffers = new Vector<byte[]>();
	private static int zeroState = 0;
	private static int unsetState = -1;
	/**
	 * Pages reset after a hash mismatch; the next partial write to such a page only clears the
	 * mark and is kept only if it starts at offset 0.
	 */
	private Map<Integer, Integer> dirtyBlocks = new HashMap<Integer, Integer>();
	/**
	 * Byte ranges already copied into each page's assembly buffer, used to tell when the page is
	 * complete.
	 */
	private Map<Integer, BitSet> blockRanges = new HashMap<Integer, BitSet>();
	/**
	 * Listener callbacks deferred while Config.callbackLevel is at least callbackThreshold;
	 * runPendingOp delivers them in FIFO order.
	 */
	private Vector<CounterSet> pendingOps = new Vector<CounterSet>();
	/**
	 * Piece indices whose hash check setFileHash postponed; hashPendingBlocks works them off
	 * before the whole-file hash.
	 */
	private Vector<Integer> retryBlocks = new Vector<Integer>();
	/**
	 * Copy of the bitmap last written to the meta file, so saveMeta writes only when progress
	 * changed.
	 */
	private byte[] lastBitmapBytes;
	private PieceLayout pieces;
	private String filePath;
	private String tempFilePath;
	private ProgressBitmap progress;
	private long fileLength = 0;
	/**
	 * Callbacks fire directly only while Config.callbackLevel is below this value (80); otherwise
	 * they are queued in pendingOps.
	 */
	private int callbackThreshold = 80;
	private TaskManager listener = Engine.getTaskMgr();
	/**
	 * Cursor of the whole-file hash: file offset of the next piece to read, equal to the sum of
	 * pieceLength over the pieces already hashed.
	 */
	private long hashedBytes = 0;
	private int hashBlockCount = 0;
	private int hashNextIndex = 0;
	private String expectedHash;
	private byte[] aggregateHash;
	private long totalWriteMillis;
	/**
	 * Set by finish; from then on writeBlockData accepts data without writing it.
	 */
	private boolean isCompleting;
	/**
	 * Chunks queued by queueWrite and not yet written; flushWriteCache sorts them by OffsetChunk's
	 * natural order before writing.
	 */
	ArrayList<OffsetChunk> writeCache = new ArrayList();
	/**
	 * Time of the last flushWriteCache pass; 0 forces the next pass to run.
	 */
	private long lastFlushWriteTime = 0;

	public DiskFile(int i, long l, byte[] bitmapbytes, boolean writeToDisk,
			boolean checkHash) {
		init(i, l, bitmapbytes, writeToDisk, checkHash);
	}

	/**
	 * Sizes the layout from the file length and restores progress from bitmapbytes only when its
	 * length matches the layout's mask size; any other length starts from an empty bitmap, so
	 * every page is downloaded again.
	 */
	public void init(int i, long l, byte bitmapbytes[], boolean writeToDisk,
			boolean checkHash) {
		taskId = i;
		fileLength = l;
		totalWriteMillis = 0;
		lastFlushTime = System.currentTimeMillis();
		lastCheckTime = lastFlushTime;
		errorCode = 0;
		this.pieces = new PieceLayout();
		pieces.setFileSize(l);
		isCompleting = false;
		Config.lastError = "";
		this.writeToDisk = writeToDisk;
		this.checkHash = checkHash;
		if (bitmapbytes != null) {
			if (pieces.getPageMaskBytes() != bitmapbytes.length) {
				this.progress = new ProgressBitmap();
				progress.allocate(pieces.getPageMaskBytes());
			} else {
				this.progress = new ProgressBitmap(bitmapbytes,
						bitmapbytes.length);
			}
		} else {
			this.progress = new ProgressBitmap();
			progress.allocate(pieces.getPageMaskBytes());
		}
		saveProgress(true);
		lastBitmapBytes = null;
		metaFile = null;
		dataFile = null;
		// blockStates and blockBuffers get one slot per page and cachedHashes one per piece; later
		// code indexes them directly, so they must exist before any write.
		for (int j = 0; j < pieces.getPageCount(); j++) {
			blockStates.add(0);
		}
		for (int j1 = 0; j1 < pieces.getPageCount(); j1++) {
			blockBuffers.add(null);
		}
		for (int k1 = 0; k1 < pieces.getPieceCount(); k1++) {
			cachedHashes.add(null);
		}

		// Pages already set in the restored bitmap are marked done, so isRangeWritten makes
		// writeBlockData skip data that overlaps only those pages.
		for (int i2 = 0; i2 < pieces.getPageCount(); i2++) {
			if (progress.isSet(i2)) {
				setBlockState(i2, unsetState);
			}
		}
	}

	/**
	 * Releases the files and per-page state; with isDelete the temp and meta files are removed
	 * too. Exceptions are swallowed, and the instance cannot take writes afterwards because its
	 * collections become null.
	 */
	public void close(boolean isDelete) {
		try {
			if (dataFile != null) {
				dataFile.close();
				dataFile = null;
			}
			if (metaFile != null) {
				// The meta file is saved one last time before it is closed, so the bitmap on disk
				// matches the final progress.
				saveProgress(true);
				metaFile.close();
				metaFile = null;
			}
			if (isDelete) {
				File file = new File(tempFilePath);
				File file1 = new File(filePath + Config.metaSuffix);
				file.delete();
				file1.delete();
			}
			if (blockStates != null) {
				blockStates.clear();
				blockStates = null;
			}
			if (blockBuffers != null) {
				blockBuffers.clear();
				blockBuffers = null;
			}
			if (dirtyBlocks != null) {
				dirtyBlocks.clear();
				dirtyBlocks = null;
			}
			if (pendingOps != null) {
				pendingOps.clear();
				pendingOps = null;
			}
			if (lastBitmapBytes != null) {
				lastBitmapBytes = null;
			}

			// Cached chunks that never reached disk have their sizes added to
			// DiskMsgMgr.bytesDropped before the cache is discarded.
			if (writeCache != null) {
				OffsetChunk chunk;
				for (Iterator iterator = writeCache.iterator(); iterator
						.hasNext(); DiskMsgMgr.bytesDropped += chunk.size) {
					chunk = (OffsetChunk) iterator.next();
				}

				writeCache.clear();
				writeCache = null;
			}
			if (Config.debugEnabled)
				Logger.debug("DiskFile UnInit....");
		} catch (Exception e) {
		}
	}

	/**
	 * Called periodically with the current time: saves progress at most every 5 s, or at once when
	 * the clock moved backwards, then delivers queued callbacks and flushes the write cache.
	 */
	public void tick(long now) {
		if (now - lastCheckTime > 5000L || now < lastCheckTime) {
			lastCheckTime = now;
			saveProgress(false);
		}
		pollPending(now);
		flushWriteCache();
	}

	/**
	 * Delivers the oldest queued callback. OpType selects the listener method and fields map back
	 * as enqueueOp stored them; e.g. enqueueOp(7, OpType.ab, 3, 1, 0) ends as onDiskCheckOps(7, 3,
	 * 1, 0). Returns false on an empty queue.
	 */
	private boolean runPendingOp() {
		if (pendingOps.size() == 0)
			return false;
		CounterSet counterset = pendingOps.get(0);
		if (counterset.sent == OpType.Z) {
			listener
					.onTaskError(counterset.received, counterset.total,
							counterset.pending);
		} else if (counterset.sent == OpType.aa) {
			listener.onFileError(counterset.received, counterset.failed,
					counterset.total, counterset.pending);
		} else if (counterset.sent == OpType.ad) {
			listener.onRenameDone(counterset.received, counterset.total,
					counterset.pending);
		} else if (counterset.sent == OpType.ab) {
			listener.onDiskCheckOps(counterset.received, counterset.failed,
					counterset.total, counterset.pending);
		}
		pendingOps.remove(0);
		return true;
	}

	/**
	 * Zeroing lastFlushWriteTime defeats the 500 ms throttle, and looping repeats passes that stop
	 * after 1 s, so the cache ends up empty.
	 */
	private void flushAllWrites() {
		while (writeCache != null && writeCache.size() > 0) {
			lastFlushWriteTime = 0;
			flushWriteCache();
		}
	}

	/**
	 * Skips the pass while less than 500 ms have passed and at most 50 chunks wait, unless the
	 * clock went backwards. Otherwise it writes sorted chunks until the cache is empty or the pass
	 * has run longer than 1 s, and returns true.
	 */
	private boolean flushWriteCache() {
		long lastFlushWriteTime = System.currentTimeMillis();
		if (lastFlushWriteTime >= this.lastFlushWriteTime
				&& lastFlushWriteTime - this.lastFlushWriteTime <= 500L
				&& writeCache.size() <= 50)
			return false;
		this.lastFlushWriteTime = lastFlushWriteTime;
		if (writeCache.size() == 0)
			return false;
		Collections.sort(writeCache);

		do {
			if (writeCache.size() <= 0)
				break;
			OffsetChunk chunk = (OffsetChunk) writeCache.get(0);
			writeCache.remove(0);
			writeBlockData(chunk.offset, chunk.data, chunk.size);
			if (System.currentTimeMillis() - this.lastFlushWriteTime > 1000L)
				break;
		} while (true);

		return true;
	}

	private void pollPending(long now) {
		try {
			// A clock that went backwards only resets the reference time, so no polling is lost to
			// a negative interval.
			if (now < lastFlushTime) {
				lastFlushTime = now;
			} else if (now - lastFlushTime >= 100L) {
				// Each poll runs at most 10 queued ops and stops after 1 s. Polls happen at most
				// every 100 ms.
				for (int i = 0; runPendingOp() && ++i <= 10
						&& System.currentTimeMillis() - now <= 1000L;)
					;
				lastFlushTime = now;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a deferred callback. The task id goes to received and the third argument to failed,
	 * which is the order runPendingOp passes them back to the listener.
	 */
	public void enqueueOp(int taskId, int sent, int received, int total,
			int pending) {
		CounterSet counterset = new CounterSet();
		counterset.sent = sent;
		counterset.received = taskId;
		counterset.failed = received;
		counterset.total = total;
		counterset.pending = pending;
		pendingOps.add(counterset);
	}

	/**
	 * Opens or creates the meta and temp files in read-write mode when writing to disk. Success is
	 * reported as onTaskError(taskId, 1, 0), failure with error 408 and Config.lastError set; with
	 * writeToDisk false it only records the paths and returns true.
	 */
	public boolean open(String fileName, long fileSize) {
		filePath = fileName;
		tempFilePath = filePath + Config.tempSuffix;
		fileLength = fileSize;
		if (writeToDisk) {
			try {
				metaFile = new RandomAccessFile(filePath + Config.metaSuffix,
						"rw");
				dataFile = new RandomAccessFile(tempFilePath, "rw");
				if (dataFile == null) {
					errorCode = 401;
					if (Config.callbackLevel < callbackThreshold) {
						listener.onTaskError(taskId, 0, errorCode);
					} else {
						enqueueOp(taskId, OpType.Z, 0, 0, errorCode);
					}
					return false;
				}
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				if (Config.debugEnabled) {
					Logger.error("OpenFile throw exception!" + sw.toString());
				}
				Config.lastError = e.getMessage();
				errorCode = 408;
				if (Config.callbackLevel < callbackThreshold) {
					listener.onTaskError(taskId, 0, errorCode);
				} else {
					enqueueOp(taskId, OpType.Z, 0, 0, errorCode);
				}
				return false;
			}
			if (Config.callbackLevel < callbackThreshold) {
				listener.onTaskError(taskId, 1, 0);
			} else {
				enqueueOp(taskId, OpType.Z, 0, 1, 0);
			}
		}
		return true;
	}

	/**
	 * Verifies one finished piece against its expected digest, using the cached SHA-1 or reading
	 * the piece back from the temp file. A mismatch clears the piece's pages in the bitmap and
	 * resets their states, so they must be downloaded again. Returns true without checking when
	 * not writing to disk.
	 */
	private boolean checkBlockHash(int blockIndex) {
		boolean result;
		if (!writeToDisk) {
			result = true;
		} else if (blockIndex >= blockHashes.size()) {
			result = false;
		} else if (!isBlockDone(blockIndex)) {
			result = false;
		} else {
			byte hash[] = cachedHashes.get(blockIndex);
			if (hash == null) {
				long offset = pieces.getPieceBytes() * blockIndex;
				int length = pieces.pieceLength(blockIndex);
				byte tempBuffer[] = new byte[length];
				readFile(offset, tempBuffer, length);
				try {
					MessageDigest messagedigest = MessageDigest
							.getInstance("SHA");
					messagedigest.update(tempBuffer);
					hash = messagedigest.digest();

				} catch (NoSuchAlgorithmException e) {
					if (Config.debugEnabled) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						Logger.error("MessageDigest error:" + sw.toString());
					}
				}
			}
			// The cached hash is dropped whether or not it matched; a later check recomputes it
			// from disk.
			result = Arrays.equals(hash, blockHashes.get(blockIndex).digest);
			cachedHashes.set(blockIndex, null);
			if (!result) {
				markPieces(blockIndex, false);
				resetBlock(blockIndex);
			}
		}
		return result;
	}

	/**
	 * Sets or clears the progress bits of every page of the given piece.
	 */
	private void markPieces(int blockIndex, boolean isFlag) {
		int blockStart = pieces.pageStart(blockIndex);
		int blockEnd = pieces.pageEnd(blockIndex);
		for (int i = blockStart; i < blockEnd;) {
			progress.setBit(i, isFlag);
			i++;
		}
	}

	/**
	 * True only when every page of the piece is set in the progress bitmap.
	 */
	private boolean isBlockDone(int blockIndex) {
        int blockStart = pieces.pageStart(blockIndex);
        int blockEnd = pieces.pageEnd(blockIndex);
        int pageIndex;

        for (pageIndex = blockStart; pageIndex < blockEnd; ++pageIndex) {
            if (!progress.isSet(pageIndex)) {
                return false;
            }
        }

        return true;
	}

    /**
     * Computes and stores a finished piece's SHA-1 for later use when no expected hashes are
     * known; only a 20-byte result is cached, so a missing digest algorithm leaves the slot empty.
     */
    private boolean cacheBlockHash(int blockIndex) {
        if (!writeToDisk) {
            return true;
        } else if (blockIndex >= cachedHashes.size()) {
            return false;
        } else if (!isBlockDone(blockIndex)) {
            return false;
        } else {
            long pieceOffset = pieces.getPieceBytes() * blockIndex;
            int blockLength = pieces.pieceLength(blockIndex);
            byte[] buffer = new byte[blockLength];
            readFile(pieceOffset, buffer, blockLength);
            byte[] hash = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(buffer);
                hash = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                if (Config.debugEnabled) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    Logger.error("MessageDigest error:" + stringWriter.toString());
                }
            }

            if (hash != null && hash.length == 20) {
                cachedHashes.set(blockIndex, hash);
            }

            return true;
        }
    }

	/**
	 * Accepts the expected hashes only when length is exactly 20 bytes per piece, e.g. 60 bytes
	 * for 3 pieces, and splits them into one HashBuffer per piece. Pieces already complete on disk
	 * are then checked, and each failure is reported through onDiskCheckOps.
	 */
	public boolean setFileHash(byte[] hashes, int length) {
		boolean result = false;
		if (hashes != null && length == pieces.getPieceCount() * 20) {
			if (Config.debugEnabled) {
				Logger.debug("TaskID:[" + taskId + "] SetFileHash:" + length);
			}
			for (int i = 0; i < pieces.getPieceCount(); i++) {
				HashBuffer hashBuffer = new HashBuffer();
				System.arraycopy(hashes, i * 20, hashBuffer.digest, 0, 20);
				blockHashes.add(hashBuffer);
			}
			// only the first 100 finished pieces are checked now, the rest later
			int checkedCount = 0;
			for (int pieceIndex = 0; pieceIndex < pieces.getPieceCount(); pieceIndex++) {
				if (isBlockDone(pieceIndex)) {
					if (checkedCount < 100) {
						if (!checkBlockHash(pieceIndex)) {
							listener.onDiskCheckOps(taskId, pieceIndex, 0, errorCode);
						}
					} else {
						// With 250 finished pieces, 100 are verified here and the other 150 are
						// queued for hashPendingBlocks.
						retryBlocks.add(pieceIndex);
					}
					checkedCount++;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Only queues the chunk; it reaches the file in a later flushWriteCache pass, and finish,
	 * beginHashCheck and reportRetryStatus flush it first.
	 */
	public boolean queueWrite(long offset, byte[] data, int length) {
		writeCache.add(new OffsetChunk(offset, data, length));
		return true;
	}

	/**
	 * Writes one chunk. Byte counters are bumped before any check, so discarded, duplicate and
	 * rejected chunks are counted too. Returns false when the data file is missing or the chunk
	 * runs past fileLength, and true when it is discarded, already written or handed to
	 * writeToBlock.
	 */
	public boolean writeBlockData(long offset, byte[] data, int length) {
		Config.speedCounter.addBytes(length, true, System.currentTimeMillis());
		Config.downloadedBytes += (long) length;
		DiskMsgMgr.bytesDropped += (long) length;
		boolean result;
		if (Config.discardWrites) {
			result = true;
		} else if (isCompleting) {
			result = true;
		} else if (dataFile == null && writeToDisk) {
			try {
				errorCode = 404;
				if (Config.callbackLevel < callbackThreshold) {
					listener.onFileError(taskId, 0, 0, errorCode);
				} else {
					enqueueOp(taskId, OpType.aa, 0, 0, errorCode);
				}
			} catch (Exception e) {
			}
			result = false;
		} else if (length + offset > fileLength) {
			result = false;
		} else if (isRangeWritten(offset, length)) {
			result = true;
		} else {
			// split the data along 16 KB page boundaries
			if (length + offset > offset / 16384L * 16384L + 16384L) {
				int firstPage = (int) (offset / 16384L);
				int firstLength = (int) (offset / 16384L * 16384L + 16384L - offset);
				writeToBlock(firstPage, (int) (offset % 16384L), data, 0, firstLength);
				int pageCount = 0;
				int chunkLength;
				for (int remaining = length - firstLength; remaining > 0; remaining -= chunkLength) {
					if (remaining > 16384) {
						chunkLength = 16384;
					} else {
						chunkLength = remaining;
					}
					writeToBlock(firstPage + pageCount + 1, 0, data,
							firstLength + pageCount * 16384, chunkLength);
					pageCount++;
				}
			} else {
				writeToBlock((int) (offset / 16384L), (int) (offset % 16384L), data, 0, length);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Always refuses the range.
	 */
	public boolean acceptRange(int taskId, long position, int length) {
		return false;
	}

	/**
	 * Always reports that the block is absent.
	 */
	public boolean hasBlock(int i) {
		return false;
	}

	public boolean reportRetryStatus() {
		// Cached chunks are written first, so the checks of the pieces they finish are reported
		// before this status.
		flushAllWrites();
		// Status 1 means no postponed piece checks remain, 0 means some are still queued.
		if (retryBlocks.size() == 0) {
			listener.onDiskCheckStatus(taskId, 1);
		} else {
			listener.onDiskCheckStatus(taskId, 0);
		}
		return true;
	}

	/**
	 * Does up to i units of work: each unit verifies one postponed piece, or once none remain,
	 * adds the next piece's SHA-1 to aggregateHash. Returns false when no hash check was started
	 * or it already ended, and otherwise true, until the last piece yields the listener's
	 * onHashCheckDone result.
	 */
	public boolean hashPendingBlocks(int i) {
		byte[] sha = null;
		int sizeCache = 0;
		int i1 = 0;
		for (i1 = 0; i1 < i; i1++)
			if (retryBlocks.size() > 0) {
				sizeCache = ((Integer) retryBlocks.get(0)).intValue();
				retryBlocks.remove(0);
				if (isBlockDone(sizeCache)
						&& !checkBlockHash(sizeCache)) {
					listener.onDiskCheckOps(taskId, sizeCache, 0, errorCode);
				}
			} else if (hashBlockCount <= 0 || hashNextIndex == hashBlockCount) {
				return false;
			} else {
				sha = cachedHashes.get(hashNextIndex);
				byte buffer[] = null;
				sizeCache = pieces.pieceLength(hashNextIndex);
				if (sha == null) {
					buffer = new byte[sizeCache];
					// Pieces are read back in order, so hashedBytes is the start offset of piece
					// hashNextIndex.
					readFile(hashedBytes, buffer, sizeCache);
					try {
						MessageDigest messagedigest = MessageDigest
								.getInstance("SHA");
						messagedigest.update(buffer);
						sha = messagedigest.digest();
					} catch (NoSuchAlgorithmException e) {
						if (Config.debugEnabled) {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							e.printStackTrace(pw);
							Logger.error("MessageDigest error:" + sw.toString());
						}
					}
				}
				System.arraycopy(sha, 0, aggregateHash, 20 * hashNextIndex, 20);
				cachedHashes.set(hashNextIndex, null);
				hashedBytes += sizeCache;
				hashNextIndex++;
				// The whole-file hash is the SHA-1 of all piece digests joined in order, e.g. 60
				// bytes for 3 pieces, compared with expectedHash parsed into 20 bytes.
				if (hashNextIndex == hashBlockCount) {
					try {
						MessageDigest messagedigest1 = MessageDigest
								.getInstance("SHA");
						messagedigest1.update(aggregateHash);
						sha = messagedigest1.digest();
					} catch (NoSuchAlgorithmException e) {
						if (Config.debugEnabled) {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							e.printStackTrace(pw);
							Logger.error("MessageDigest error:" + sw.toString());
						}
					}
					byte expectSHA[] = new byte[20];
					Config.parseHash(expectedHash, expectSHA);
					boolean ret = Arrays.equals(sha, expectSHA);
					int checkRet = ret == true ? 1 : 0;
					return listener.onHashCheckDone(taskId, checkRet,
							errorCode);
				}
			}
		return true;
	}

	/**
	 * Completes the task: after the flush, isCompleting makes later writes no-ops, the temp file
	 * is set to fileLength, both files are closed and the temp file is renamed to filePath. The
	 * outcome reaches onRenameDone as 1 with error 0, or 0 with error 405 when the rename fails or
	 * 410 when an exception occurs.
	 */
	public boolean finish(String s) {
		try {
			// Chunks still in the write cache go to the temp file before it takes the final name.
			flushAllWrites();
			isCompleting = true;
			if (writeToDisk && dataFile != null) {
				// setLength makes the file exactly fileLength bytes, whether it was shorter or
				// longer before.
				dataFile.setLength(fileLength);
				dataFile.close();
				metaFile.close();
				metaFile = null;
				dataFile = null;
				File file = new File(filePath);
				File file1 = new File(tempFilePath);
				if (Config.debugEnabled) {
					Logger.debug("TaskID:[" + taskId + "] RenameFile filelen:"
							+ fileLength + " tick:" + totalWriteMillis);
				}
				if (file1.renameTo(file)) {
					if (Config.callbackLevel < callbackThreshold) {
						errorCode = 0;
						listener.onRenameDone(taskId, 1, errorCode);
					} else {
						enqueueOp(taskId, OpType.ad, 0, 1, errorCode);
					}
					// The meta file is removed only after a successful rename and only when
					// Config.deleteMetaOnFinish is set.
					if (Config.deleteMetaOnFinish) {
						File metaFile = new File(filePath + Config.metaSuffix);
						if (metaFile.exists()) {
							metaFile.delete();
						}
					}
				} else {
					errorCode = 405;
					if (Config.callbackLevel < callbackThreshold) {
						if (new File(filePath).exists()) {
							Config.lastError = "rename fail ,file already exist! ";
						}
						listener.onRenameDone(taskId, 0, errorCode);
					} else {
						enqueueOp(taskId, OpType.ad, 0, 0, errorCode);
					}
				}
			} else {
				if (Config.callbackLevel < callbackThreshold) {
					errorCode = 0;
					listener.onRenameDone(taskId, 1, errorCode);
				} else {
					enqueueOp(taskId, OpType.ad, 0, 1, errorCode);
				}
			}
		} catch (Exception e) {

			if (Config.debugEnabled) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Logger.error("RenameFile throw exception!" + sw.toString());
			}
			Config.lastError = e.getMessage();
			errorCode = 410;
			if (Config.callbackLevel < callbackThreshold) {
				listener.onRenameDone(taskId, 0, errorCode);
			} else {
				enqueueOp(taskId, OpType.ad, 0, 0, errorCode);
			}
			return false;
		}
		return true;
	}

	/**
	 * Starts the whole-file hash at piece 0 with room for one 20-byte digest per piece;
	 * hashPendingBlocks must then be called until it finishes.
	 */
	public boolean beginHashCheck(String sha1) {
		// The whole-file hash reads the temp file, so cached chunks are written first.
		flushAllWrites();
		hashedBytes = 0l;
		hashBlockCount = pieces.getPieceCount();
		hashNextIndex = 0;
		aggregateHash = new byte[20 * hashBlockCount];
		expectedHash = sha1;
		return true;
	}

	public int getTaskId() {
		return taskId;
	}

	/**
	 * Applies bytesRemaining bytes, taken from data starting at index length, to one page at
	 * in-page offset offset. A write that fills the whole page from offset 0 goes straight to
	 * disk; anything else is copied into the page buffer. Pages already done are ignored.
	 */
	private void writeToBlock(int blockIndex, int offset, byte[] data,
			int length, int bytesRemaining) {
		if (blockStates.get(blockIndex).intValue() != unsetState) {
            if (offset != 0 || bytesRemaining != pieces.pageLength(blockIndex)) {
                Iterator iterator = dirtyBlocks.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if (blockIndex == ((Integer)entry.getKey()).intValue()) {
                        dirtyBlocks.remove(entry.getKey());
                        if (offset != 0) {
                            return;
                        }
                        break;
                    }
                }

                if (blockBuffers.get(blockIndex) == null) {
                    byte[] buffer = (byte[])blockBuffers.get(blockIndex);
                    byte[] newBuffer = new byte[16384];
                    blockBuffers.set(blockIndex, newBuffer);
                }

                // blockStates holds the highest end offset seen in the page. Every write is
                // copied, and the page completes once its written ranges cover the whole page.
                BitSet ranges = blockRanges.get(blockIndex);
                if (ranges == null) {
                    ranges = new BitSet(16384);
                    blockRanges.put(blockIndex, ranges);
                }
                byte[] buffer = (byte[])blockBuffers.get(blockIndex);
                System.arraycopy(data, length, buffer, offset, bytesRemaining);
                ranges.set(offset, offset + bytesRemaining);
                if (offset + bytesRemaining > ((Integer)blockStates.get(blockIndex)).intValue()) {
                    blockStates.set(blockIndex, offset + bytesRemaining);
                }
                // The page is complete once its first unwritten byte lies at or beyond the page
                // length, e.g. ranges 0-8192 and 8192-16384 of a 16384-byte page.
                if (ranges.nextClearBit(0) >= pieces.pageLength(blockIndex)) {
                    this.finishBlock(blockIndex, true);
                }

            } else {
                if (this.writeToFile((long)blockIndex * 16384L, data, length, bytesRemaining)) {
                    this.finishBlock(blockIndex, false);
                }
            }
		}
	}

	/**
	 * Reads length bytes at seek from the temp file into data; returns false if an exception was
	 * thrown.
	 */
	private boolean readFile(long seek, byte data[], int length) {
		boolean ret = false;
		try {
			dataFile.seek(seek);
			dataFile.read(data, 0, length);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Writes bytesRemaining bytes from data starting at index length to file offset seek. Writes
	 * that take over 1 s are logged, and failures report error 409 and return false. Without disk
	 * writes it returns true at once.
	 */
	private boolean writeToFile(long seek, byte data[], int length,
			int bytesRemaining) {
		boolean flag = false;
		try {
			if (!writeToDisk)
				flag = true;
			else {
				long startTick = System.currentTimeMillis();
				dataFile.seek(seek);
				dataFile.write(data, length, bytesRemaining);
				long endTick = System.currentTimeMillis() - startTick;
				totalWriteMillis += endTick;
				if (endTick > 1000L && Config.debugEnabled)
					Logger.debug("TaskID:[" + taskId + "]  offset:" + seek
							+ " length:" + bytesRemaining + " WriteDisk tickcount:"
							+ endTick);
				flag = true;
			}
		} catch (Exception e) {
			Config.lastError = e.getMessage();
			errorCode = 409;
			if (Config.debugEnabled) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Logger.error("WriteDisk throw exception!" + sw.toString());
			}
			if (Config.callbackLevel < callbackThreshold) {
				listener.onFileError(taskId, 0, 0, errorCode);
			} else {
				enqueueOp(taskId, OpType.aa, 0, 0, errorCode);
			}
			return false;
		}
		return flag;
	}

	/**
	 * Marks a page done, first writing its buffer to disk when writeToFile is set; a failed write
	 * resets the page to 0 and reports an error. When the page completes its piece, the piece is
	 * verified, or its hash is cached, and the result is reported through onDiskCheckOps.
	 */
	private boolean finishBlock(int blockIndex, boolean writeToFile) {
		boolean flag = true;
		if (writeToFile
				&& !writeToFile(blockIndex * 16384L,
						(byte[]) blockBuffers.get(blockIndex), 0,
						pieces.pageLength(blockIndex))) {
			setBlockState(blockIndex, zeroState);
			if (Config.callbackLevel < callbackThreshold) {
				listener.onFileError(taskId, blockIndex, 0, errorCode);
			} else {
				enqueueOp(taskId, OpType.aa, 0, 0, errorCode);
			}
			flag = false;
		} else {
			setBlockState(blockIndex, unsetState);
			progress.setBit(blockIndex, true);
			if (isAllPiecesSet(blockIndex)) {
				// From here blockIndex holds the piece index, which the piece-level helpers below
				// expect.
				blockIndex = pieces.pieceIndexOfPage(blockIndex);
				boolean isHashEquals = false;
				markPieces(blockIndex, true);
				errorCode = 0;
				if (blockHashes.size() != 0) {
					isHashEquals = checkBlockHash(blockIndex);
				} else {
					if (checkHash) {
						cacheBlockHash(blockIndex);
					}
					isHashEquals = true;
				}
				int ret = isHashEquals == true ? 1 : 0;
				if (Config.callbackLevel < callbackThreshold) {
					listener.onDiskCheckOps(taskId, blockIndex, ret, errorCode);
				} else {
					enqueueOp(taskId, OpType.ab, blockIndex, ret, errorCode);
				}
			}
		}
		return flag;
	}

	/**
	 * Every state change drops the page's assembly buffer and written ranges, so a page marked
	 * done or reset holds no partial data.
	 */
	private void setBlockState(int blockIndex, int state) {
		blockStates.set(blockIndex, state);
		blockBuffers.set(blockIndex, null);
		blockRanges.remove(blockIndex);
	}

	/**
	 * Sets every page of the piece back to 0 and marks it dirty so writeToBlock treats its next
	 * write specially.
	 */
	private void resetBlock(int blockIndex) {
		int blockStart = pieces.pageStart(blockIndex);
		int blockEnd = pieces.pageEnd(blockIndex);
		for (int i = blockStart; i < blockEnd;) {
			blockStates.set(i, zeroState);
			dirtyBlocks.put(i, 1);
			i++;
		}

	}

	/**
	 * True only when every page covered by the given index is in the done state.
	 */
	private boolean isAllPiecesSet(int blockIndex) {
		int blockStart = pieces.pageStartOfPiece(blockIndex);
		int blockEnd = pieces.pageEndOfPiece(blockIndex);
		for (int i = blockStart; i < blockEnd;) {
			if (blockStates.get(i).intValue() != unsetState) {
				return false;
			}
			i++;
		}
		return true;
	}

	/**
	 * True only when every page touched by the byte range is already done; one unfinished page
	 * makes the whole chunk be written.
	 */
	private boolean isRangeWritten(long startPage, int length) {
		int firstIndex = pieces.pageIndexOf(startPage);
		int lastIndex = pieces.pageIndexOf((startPage + length) - 1L);
		for (int i = firstIndex; i <= lastIndex;) {
			if (((Integer) blockStates.get(i)).intValue() != unsetState) {
				return false;
			}
			i++;
		}
		return true;
	}

	/**
	 * Writes the bitmap to the meta file when the meta file is open and the length and page count
	 * are non-zero; with force it also logs the byte count loaded so far.
	 */
	private void saveProgress(boolean force) {
		byte diskBitmap[] = progress.getBytes();
		int totalPages = pieces.getPageCount();
		// One bit per page rounded up to whole bytes, e.g. 100 pages need 13 bytes.
		int diskBitmapBytes = (totalPages + 7) / 8;
		if (diskBitmap != null && diskBitmapBytes != 0 && fileLength != 0l
				&& metaFile != null) {
			if (force) {
				long loadedBytes = 0;
				// With a page size of 16384 and fileLength 40000 there are 3 pages and the last
				// holds 7232 bytes; all 3 done gives 2 * 16384 + 7232 = 40000.
				if (progress.isSet(pieces.getPageCount() - 1)) {
					loadedBytes = (long) (progress.count() - 1)
							* pieces.getPageSize()
							+ (fileLength - (long) (pieces.getPageCount() - 1)
									* pieces.getPageSize());
				} else {
					loadedBytes = (long) progress.count() * pieces.getPageSize();
				}
				if (Config.debugEnabled)
					Logger.debug("SetBitmap finish len = " + loadedBytes + " DnCount="
							+ progress.count());
			}
			saveMeta(diskBitmap, diskBitmapBytes, totalPages);
		}
	}

	/**
	 * Rewrites the meta record only when the bitmap differs from the last one written, and refuses
	 * a bitmap length that does not match the page count.
	 */
	private boolean saveMeta(byte diskBitmap[], int diskBitmapBytes,
			int totalPages) {
		boolean result = true;
		if (!writeToDisk) {
			result = true;
		} else if (diskBitmapBytes != (totalPages + 7) / 8) {
			result = false;
		} else {
			boolean flush = false;
			if (lastBitmapBytes == null) {
				lastBitmapBytes = new byte[diskBitmapBytes];
				System.arraycopy(diskBitmap, 0, lastBitmapBytes, 0, diskBitmapBytes);
				flush = true;
			} else if (!Arrays.equals(diskBitmap, lastBitmapBytes)) {
				System.arraycopy(diskBitmap, 0, lastBitmapBytes, 0, diskBitmapBytes);
				flush = true;
			}
			if (flush) {
				try {
					// layout: file length, page count, 255, bitmap, checksum
					metaFile.seek(0L);
					metaFile.writeLong(fileLength);
					metaFile.writeInt(totalPages);
					metaFile.writeInt(255);
					metaFile.write(diskBitmap, 0, diskBitmapBytes);
					// The checksum covers the same 16 header bytes plus the bitmap that were just
					// written, rebuilt in a separate array for Checksum.compute.
					byte metaData[] = new byte[diskBitmapBytes + 4 + 8 + 4];
					byte flagBytes[] = Config.longToBytes(fileLength);
					byte pagecountBytes[] = Config.intToBytes(totalPages);
					byte revertBytes[] = Config.intToBytes(255);
					System.arraycopy(flagBytes, 0, metaData, 0, 8);
					System.arraycopy(pagecountBytes, 0, metaData, 8, 4);
					System.arraycopy(revertBytes, 0, metaData, 12, 4);
					System.arraycopy(diskBitmap, 0, metaData, 16, diskBitmapBytes);
					char checkSum = Checksum.compute(metaData);
					metaFile.writeInt(checkSum);
				} catch (Exception e) {
					if (Config.debugEnabled) {
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						Logger.error("SetMemFile throw exception!" + sw.toString());
					}
					return false;
				}
			}
			result = false;
		}
		return result;
	}
}
