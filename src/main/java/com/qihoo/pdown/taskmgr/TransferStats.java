/*
 * Plain mutable counters for one transfer: bytes and messages each way, errors and timeouts.
 */
package com.qihoo.pdown.taskmgr;

class TransferStats {
    public long sentBytes;
    public long receivedBytes;
    public long sentCount;
    public long receivedCount;
    public long errorCount;
    public long timeoutCount;
}
