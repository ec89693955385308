/*
 * Tracks one download slot: its state, URL, block size, a progress bitmap checked against a piece
 * layout sized by the window, and a list of outstanding request records with timestamps. Records
 * are appended by addRecord, extended by updateRecord, and dropped by removeRecord or
 * removeStaleRecord. isActive reports whether any record has been added and not all removed. State
 * 2 makes the slot behave as complete: every piece is reservable, writes are refused, the buffer
 * reads as full and removal clears all records.
 */
package com.qihoo.pdown.taskmgr;

import java.util.Vector;

class DownloadSlot {

    private int taskId;
    private int state;
    private String url;

    private long downloadedBytes;
    private long writtenBytes;

    private int speedLimit;
    private eP2pType p2pType;

    private int blockSize;
    /**
     * Sized from the window passed to the constructor or setWindowSize; isBufferFull compares its
     * piece count with the bitmap's finished count.
     */
    private PieceLayout rateLimiter = new PieceLayout();
    private ProgressBitmap buffer = new ProgressBitmap();

    private long lastAddTime;
    private long lastUpdateTime;
    /**
     * Outstanding requests in insertion order. The fields are reused: sentCount holds the request
     * start, timeoutCount a copy that setFirstOffset can realign, errorCount the current end
     * (start until updateRecord extends it), receivedCount the length, sentBytes the add time and
     * receivedBytes the last touch time, both in milliseconds.
     */
    Vector<TransferStats> records = new Vector<TransferStats>();
    /**
     * Set by addRecord; cleared only when a removal empties the list or state 2 clears it.
     */
    private boolean hasRecords;
    private long createTime;// 创建时间

    public DownloadSlot(int task_id, int state, String url, int blockSize, long windowSize) {
        this.taskId = task_id;
        this.downloadedBytes = 0;
        this.writtenBytes = 0;
        this.speedLimit = 0;
        this.blockSize = blockSize;
        this.url = url;
        this.state = state;
        rateLimiter.setFileSize(windowSize);

        this.hasRecords = false;

        lastAddTime = 0;
        lastUpdateTime = 0;

        // Start of the slot's lifetime as measured by getElapsedTime.
        createTime = System.currentTimeMillis();
    }

    /**
     * Outside state 2 the page index is mapped to a piece through the layout, and the bitmap is
     * asked whether that piece is finished.
     */
    public boolean canReserve(int pieceIndex) {
        if (state == 2)
            return true;
        else
            return buffer.isPieceFinished(rateLimiter.pieceIndexOfPage(pieceIndex));
    }

    /**
     * Returns false in state 2; in any other state the data goes into the bitmap at the given
     * piece index and true is returned.
     */
    public boolean writeBuffer(byte[] data, int pieceIndex) {
        if (state == 2)
            return false;
        else
            buffer.setBits(data, pieceIndex);

        return true;
    }

    /**
     * Marks the piece finished in the bitmap unless the state is 2, in which case nothing changes
     * and false is returned.
     */
    public boolean releaseBlock(int pieceIndex) {
        if (state == 2)
            return false;
        else
            buffer.setPiece(pieceIndex, true);

        return true;
    }

    /**
     * Accepted only in state 1; in other states the previous type stays.
     */
    public void setP2pType(eP2pType type) {
        if (state == 1) {
            p2pType = type;
        }
    }

    public void setSpeedLimit(int limit) {
        speedLimit = limit;
    }

    /**
     * Always returns true. Both timestamps start at the current time, so a new record turns stale
     * only after 60 seconds without an updateRecord.
     */
    public boolean addRecord(long requestStart, long requestLength) {
        hasRecords = true;
        TransferStats item = new TransferStats();
        item.sentCount = requestStart;
        item.errorCount = requestStart;
        item.timeoutCount = requestStart;
        item.receivedCount = requestLength;
        item.sentBytes = System.currentTimeMillis();
        item.receivedBytes = item.sentBytes;

        records.add(item);
        lastAddTime = item.sentBytes;

        return true;
    }

    /**
     * Finds the first record whose current end or whose start equals requestStart, and moves its
     * end to requestEnd, so contiguous follow-up requests keep extending one record. For example,
     * a record with start 0 and end 16384 is found by a call with start 16384. Returns false when
     * nothing matches.
     */
    public boolean updateRecord(long requestStart, long requestEnd) {
        boolean ret = false;

        for (int i = 0; i < records.size(); i++) {
            TransferStats tmp = records.get(i);
            if (tmp.errorCount == requestStart) {
                ret = true;
                tmp.errorCount = requestEnd;

                lastUpdateTime = System.currentTimeMillis();
                tmp.receivedBytes = lastUpdateTime;
                break;
            } else if (tmp.sentCount == requestStart) {
                ret = true;
                tmp.errorCount = requestEnd;

                lastUpdateTime = System.currentTimeMillis();
                tmp.receivedBytes = lastUpdateTime;
                break;
            }
        }

        return ret;
    }

    /**
     * Outside state 2, removes only the first record whose start equals requestStart and whose
     * stored length equals the second argument. In state 2, drops every record.
     */
    public void removeRecord(long requestStart, long requestEnd) {
        if (getState() != 2) {
            for (int i = 0; i < records.size(); i++) {
                TransferStats tmp = records.get(i);
                if (tmp.sentCount == requestStart && (requestEnd == tmp.receivedCount)) {
                    records.remove(i);

                    if (records.size() == 0) {
                        hasRecords = false;
                    }

                    break;
                }
            }
        } else {
            records.clear();
            hasRecords = false;
        }
    }

    public boolean isActive() {
        return hasRecords;
    }

    /**
     * Outside state 2, a layout with zero pieces never counts as full.
     */
    public boolean isBufferFull() {
        if (state == 2) {
            return true;
        }


        if (buffer.getFinishedCount() >= rateLimiter.getPieceCount() && rateLimiter.getPieceCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getState() {
        return state;
    }

    public eP2pType getP2pType() {
        return p2pType;
    }

    public String getUrl() {
        return url;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Allows one record unless the state is 1 and more than 81920 bytes (5 × 16 KiB) have been
     * downloaded, in which case up to five are allowed. For example, at 81920 bytes the limit is
     * still 1, and at 81921 it becomes 5.
     */
    public boolean canAddRecord() {
        final int MAX_CONNECTION_NUM = 5;
        int dwMaxConnNum = MAX_CONNECTION_NUM;

        if (getP2pType() == eP2pType.eP2pTypeTcp) {
        }

        if (getState() == 1) {
            dwMaxConnNum = MAX_CONNECTION_NUM;
            if (getDownloaded() <= dwMaxConnNum * 16 * 1024) {
                dwMaxConnNum = 1;
            }
        } else {
            dwMaxConnNum = 1;
        }

        if (records.size() >= dwMaxConnNum) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes at most one record per call: the first one untouched for more than 60 seconds.
     * Repeated calls are needed to clear several stale records.
     */
    public void removeStaleRecord() {
        final int DEFAULT_RECORD_TIMEOUT = 60 * 1000;// 超时时间
        long elapse = System.currentTimeMillis();
        for (int i = 0; i < records.size(); i++) {
            TransferStats record = records.get(i);

            if (elapse - record.receivedBytes > DEFAULT_RECORD_TIMEOUT) {
                records.remove(i);

                if (records.size() == 0) {
                    hasRecords = false;
                }

                break;
            }
        }
    }

    /**
     * Converts the page index to a byte offset using 16 KiB pages (page 3 gives 49152) and looks
     * for a record starting exactly there. The long literal keeps the product from overflowing
     * int.
     */
    public boolean hasRecordAt(int pageIndex) {
        long requestStart = pageIndex * 16L * 1024;
        boolean hasRecord = false;

        for (int i = 0; i < records.size(); i++) {
            TransferStats record = records.get(i);
            if (record.sentCount == requestStart) {
                hasRecord = true;
                break;
            }
        }

        return hasRecord;
    }

    public long getLastAddTime() {
        return lastAddTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - createTime;
    }

    public Vector<TransferStats> getRecords() {
        return records;
    }

    /**
     * Both first-record getters return 0 when there are no records, which cannot be told apart
     * from a record at offset 0.
     */
    public long getFirstEnd() {
        if (records.size() > 0) {
            return records.get(0).errorCount;
        } else {
            return 0;
        }
    }

    public long getFirstStart() {
        if (records.size() > 0) {
            return records.get(0).timeoutCount;
        } else {
            return 0;
        }
    }

    /**
     * Rounds down to a 16 KiB boundary before storing the offset as the first record's realignable
     * start; for example, 50000 becomes 49152. The call is ignored when there are no records.
     */
    public void setFirstOffset(long offset) {
        if (records.size() > 0) {
            long TCP_MIN_BLOCK_SIZE = 16 * 1024;
            records.get(0).timeoutCount = ((offset / TCP_MIN_BLOCK_SIZE) * TCP_MIN_BLOCK_SIZE);
        }
    }

    public void setFirstSize(long size) {
        if (records.size() > 0) {
            records.get(0).receivedCount = size;
        }
    }

    /**
     * Matches the given value against each record's stored current end.
     */
    public boolean hasRecordEnd(long errorCount) {
        boolean bFind = false;
        for (int iloop = 0; iloop < records.size(); iloop++) {
            if (records.get(iloop).errorCount == errorCount) {
                bFind = true;
                break;
            }
        }

        return bFind;
    }

    /**
     * Matches the given value against each record's stored length.
     */
    public boolean hasRecordSize(long receivedCount) {
        boolean bFind = false;
        for (int iloop = 0; iloop < records.size(); iloop++) {
            if (records.get(iloop).receivedCount == receivedCount) {
                bFind = true;
                break;
            }
        }

        return bFind;
    }

    public void setWindowSize(long size) {
        rateLimiter.setFileSize(size);
    }

    /**
     * The running total feeds the connection limit in canAddRecord.
     */
    public void addDownloaded(int downNum) {
        this.downloadedBytes += downNum;
    }

    public long getDownloaded() {
        return this.downloadedBytes;
    }

    public void addWritten(int writeNum) {
        this.writtenBytes += writeNum;
    }

}
