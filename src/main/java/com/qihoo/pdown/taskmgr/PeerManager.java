/*
 * Tracks the peers of one download task: a list of every peer address learned, a map from
 * allocated connection ids to live slots, and a task-wide receive-speed meter. start stores the
 * URL, its computed hash, the size and the peer limit. startRequesting or maybeRequestPeers then
 * asks the tracker agent for peers, and the reply is fed to parsePeersResponse, which records new
 * addresses and dials each one. Incoming connections enter through acceptPeer instead. Most
 * per-connection methods look up a slot by id and then update its PeerInfo and meters, forward a
 * send to its PeerConnection, or close it, and stop closes every slot and refuses further tracker
 * requests.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.CidManager;
import com.qihoo.pdown.uitls.Logger;
import com.qihoo.pdown.uitls.SpeedMeter;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public  class PeerManager {
    /**
     * Every peer address learned, from the tracker or from incoming connections. Entries leave
     * only when acceptPeer replaces the same address or closeAll runs, so a closed peer's address
     * stays here and parsePeersResponse will not dial it again.
     */
    private Vector<PeerInfo> peerInfos;
    private TaskManager connectionPool;
    private CidManager idAllocator;
    private CTrackerAgent trackerAgent;
    /**
     * Initial status that addPeerInfo copies into each new PeerInfo. It starts at 0, which matches
     * none of the four state values set in the constructor, so a peer passes the stateActive
     * checks only after markPeerActive.
     */
    public int peerStatus = 0;
    private long fileSize;
    private int blockCount;
    private int taskId;
    private long lastRequestTime;
    private int maxPeers;
    /**
     * Counts addresses parsePeersResponse accepted, including those whose connection attempt
     * failed.
     */
    private int peerAddCount;
    private int requestIntervalMs;
    private int retryCount;
    /**
     * Number of handshakes markPeerActive may still send; each connection that becomes active
     * spends one while it is above zero.
     */
    private int reconnectBudget;
    /**
     * Zero until the first tracker request, which makes maybeRequestPeers ask at once, regardless
     * of the interval.
     */
    private int trackerRequestCount;
    private boolean started;
    /**
     * Live connections keyed by the id idAllocator handed out; closeConnection and closeAll
     * release that id when they drop the slot.
     */
    private Map<Integer, PeerSlot> connections;
    /**
     * Status values written into PeerInfo.peerStatus; block requests and sends are allowed only
     * while a peer holds stateActive.
     */
    public int stateActive;
    public int statePaused;
    public int stateIdle;
    public int stateClosed;
    /**
     * Value that reset copies into maxPeers, so it must be assigned before reset runs.
     */
    public int defaultPeerLimit;
    String url;
    /**
     * Hash of the task URL computed by start; it is sent to the tracker, to each connection's task
     * info and in handshakes.
     */
    byte[] infoHash;
    SpeedMeter speedMeter;
    
    public PeerManager() {
        this.stateActive = 1;
        this.statePaused = 2;
        this.stateIdle = 3;
        this.stateClosed = 4;
        this.defaultPeerLimit = 50;
        this.speedMeter = new SpeedMeter();
        this.peerInfos = new Vector<PeerInfo>();
        this.connections = new HashMap<Integer, PeerSlot>();
        this.connectionPool = Engine.getTaskMgr();
        this.idAllocator = Engine.getCidMgr();
        this.trackerAgent = Engine.getTrackerAgent();
        // reset runs last because it reads defaultPeerLimit, which would still be 0 if reset ran
        // earlier.
        this.reset();
    }
    
    /**
     * Configures the task without contacting the tracker; requests begin only with startRequesting
     * or maybeRequestPeers. setFileSize keeps only the first nonzero size, so a later start cannot
     * change it.
     */
    public boolean start(final String url, final long fileSize, final int taskId, int maxPeerCount) {
        this.url = url;
        this.infoHash = new byte[Config.hashLength];
        Config.computeHash(this.url, this.infoHash);
        this.setFileSize(fileSize);
        this.taskId = taskId;
        this.started = true;
        this.maxPeers = maxPeerCount;
        return true;
    }
    
    public boolean startRequesting() {
        this.started = true;
        this.requestPeersFromTracker();
        return true;
    }
    
    public boolean stop() {
        this.closeAll();
        return true;
    }
    
    /**
     * Meant for periodic calls. It asks the tracker at once the first time, then only while fewer
     * than a fifth of getMaxPeers() slots are open and the interval has passed. With maxPeers 50
     * and the default 30000 ms interval, 9 open connections trigger a request 30 s after
     * lastRequestTime, or after 10 s if Config.fastPeerRequest is set. The fast path clears that
     * shared flag, so it is taken only once per setting.
     */
    public void maybeRequestPeers() {
        if (this.trackerRequestCount == 0) {
            this.requestPeersFromTracker();
        }
        else {
            if (this.connections.size() >= this.getMaxPeers() / 5) {
                return;
            }
            final long now = System.currentTimeMillis();
            if (now - this.lastRequestTime > this.requestIntervalMs) {
                this.requestPeersFromTracker();
            }
            else if (Config.fastPeerRequest && now - this.lastRequestTime > this.requestIntervalMs / 3) {
                Config.fastPeerRequest = false;
                this.requestPeersFromTracker();
            }
        }
    }
    
    /**
     * A slot is stale when its peer has neither been seen nor sent data in the last 15000 ms and
     * the slot itself is older than that. connectPeer zeroes both peer times, so a new outgoing
     * slot is judged by createTime alone. Stale slots are handed to the task manager's
     * onP2PRelease rather than closed here.
     */
    public void removeStaleConnections() {
        final long now = System.currentTimeMillis();
        for (final Map.Entry<Integer, PeerSlot> entry : this.connections.entrySet()) {
            final int connId = entry.getKey();
            final PeerSlot slot = entry.getValue();
            if (slot != null && now - 15000L > slot.info.lastSeenTime && now - 15000L > slot.info.lastRecvTime && now - 15000L > slot.createTime) {
                this.connectionPool.onP2PRelease(slot.connection.taskId, connId);
            }
        }
    }
    
    public PeerSlot getConnection(final int connId) {
        return this.findConnection(connId);
    }
    
    public int getPeerInfoCount() {
        return this.peerInfos.size();
    }
    
    public int getSpeed(final long slotMs) {
        return this.speedMeter.getSpeed(5, slotMs);
    }
    
    /**
     * Only the first nonzero size is kept; zero and any later size are ignored.
     */
    public void setFileSize(final long size) {
        if (size != 0L && this.fileSize == 0L) {
            this.fileSize = size;
            final int blockSize = Config.getBlockSize(this.fileSize);
            // Rounds up: 10,000,000 bytes with a 4,194,304-byte block size gives (10,000,000 +
            // 4,194,303) / 4,194,304 = 3 blocks.
            this.blockCount = (int)((this.fileSize + blockSize - 1L) / blockSize);
        }
    }
    
    public void setReconnectBudget(final int reconnectBudget) {
        this.reconnectBudget = reconnectBudget;
    }
    
    /**
     * Decodes a tracker peer list made of a 44-byte header followed by 20-byte peer records.
     * Returns false for a null or short payload, a nonzero result byte, or no records, and true
     * once the records have been walked, even if every one was skipped.
     */
    public boolean parsePeersResponse(final int packetLength, final byte[] payload, final int reserved1, final int reserved2, final int reserved3) {
        if (payload == null) {
            return false;
        }
        if (packetLength < 44 || payload.length < 44) {
            if (Config.debugLog) {
                Logger.debug("TaskID:[" + this.taskId + "]    Tracker\u8fd4\u56de\u975e\u6cd5\u7684PEERS\u4fe1\u606f");
            }
            return false;
        }
        // Peer records start right after the header.
        int offset = 44;
        final PeerPacket peerPacket = new PeerPacket();
        peerPacket.ref = new BlockRef();
        // Header layout: shorts at 0 and 2, an int at 4, a 20-byte hash at 8, single bytes at 28
        // to 31 and ints at 32, 36 and 40; only the byte at 28 decides the outcome below.
        peerPacket.ref.start = Config.readShort(payload, 0);
        peerPacket.ref.size = Config.readShort(payload, 2);
        peerPacket.ref.index = Config.readInt(payload, 4);
        System.arraycopy(payload, 8, peerPacket.payload, 0, 20);
        peerPacket.type = payload[28];
        peerPacket.flags = payload[29];
        peerPacket.reserved = payload[30];
        peerPacket.ack = payload[31];
        peerPacket.index = Config.readInt(payload, 32);
        peerPacket.begin = Config.readInt(payload, 36);
        peerPacket.length = Config.readInt(payload, 40);
        if (peerPacket.ack != 255) {}
        if (Config.debugLog) {
            Logger.debug("TaskID:[" + this.taskId + "]    \u8fd4\u56dePEER hash:" + Config.toHexString(peerPacket.payload) + " count:" + peerPacket.reserved + " server_peer:" + peerPacket.index + " server_seed:" + peerPacket.begin);
        }
        // A nonzero byte at offset 28 means the tracker returned no peer list.
        if (peerPacket.type != 0) {
            if (Config.debugLog) {
                Logger.debug("TaskID:[" + this.taskId + "]    Tracker\u6ca1\u6709\u8fd4\u56dePEERS\u4fe1\u606f result:" + peerPacket.type);
            }
            return false;
        }
        // each peer record after the 44-byte header is 20 bytes long
        final int peerCount = (Math.min(packetLength, payload.length) - 44) / 20;
        if (peerCount == 0) {
            if (Config.debugLog) {
                Logger.debug("TaskID:[" + this.taskId + "]   \u6ca1\u6709\u8fd4\u56dePEERS");
            }
            return false;
        }
        int limit;
        // limit and count together cap the records read. With maxPeers 3 and 10 records,
        // getMaxPeers() raises the limit to 5 and 5 records are read; with maxPeers 50 and 10
        // records, all 10 are read.
        if (this.maxPeers <= peerCount) {
            limit = this.getMaxPeers();
        }
        else {
            limit = peerCount;
        }
        int count;
        if (limit > peerCount) {
            count = peerCount;
        }
        else {
            count = limit;
        }
        for (int j = 0; j < count; ++j) {
            final MsgHeader msgHeader = new MsgHeader();
            // Record layout: 12 id bytes, a 4-byte IP, a 2-byte port, a type byte and a status
            // byte. offset moves past each record whether or not it is used.
            System.arraycopy(payload, offset, msgHeader.payload, 0, 12);
            final int ipPos = offset + 12;
            msgHeader.sequence = Config.readInt(payload, ipPos);
            final int portPos = ipPos + 4;
            msgHeader.flags = Config.readShort(payload, portPos);
            final int typePos = portPos + 2;
            msgHeader.type = payload[typePos];
            final int statusPos = typePos + 1;
            msgHeader.status = payload[statusPos];
            offset = statusPos + 1;
            // skip our own address and peers already known
            if ((msgHeader.sequence != Config.ipToInt(Config.localIp) || msgHeader.flags != Config.listenPort) && (msgHeader.sequence != Config.ipToInt(Config.localIp) || msgHeader.flags != Config.mappedPort) && this.findPeerInfo(msgHeader.sequence, msgHeader.flags) == null) {
                // The address is recorded first so that findPeerInfo below returns the new entry
                // for connectPeer. If connecting fails, closeConnection frees the id and drops any
                // stored slot, but the PeerInfo stays listed, so later responses skip this
                // address.
                this.addPeerInfo(msgHeader, false);
                final int allocID = this.idAllocator.allocate(1);
                if (!this.connectPeer(allocID, this.findPeerInfo(msgHeader.sequence, msgHeader.flags))) {
                    this.closeConnection(allocID, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
                }
                ++this.peerAddCount;
            }
        }
        return true;
    }
    
    /**
     * Registers a connection that a peer opened to us. On success the allocated id is written to
     * outConnId[0], which needs at least one element; on failure outConnId is left untouched.
     */
    public boolean acceptPeer(final PeerConnection connection, final int[] outConnId) {
        if (connection == null) {
            return false;
        }
        if (this.findPeerInfo(connection.getRemoteIp(), connection.getRemotePort()) != null) {}
        // A live slot from the same IP whose 20-byte peer id matches this connection's is closed
        // first, so one remote peer keeps a single slot; only the first match is closed.
        for (final Map.Entry<Integer, PeerSlot> entry : this.connections.entrySet()) {
            final PeerSlot peerSlot = entry.getValue();
            if (peerSlot == null || peerSlot.info.sequence != connection.getRemoteIp()) {
                continue;
            }
            final byte[] peerId = new byte[20];
            connection.getPeerId(peerId);
            if (!Arrays.equals(peerId, peerSlot.info.hashBytes)) {
                continue;
            }
            this.closeConnection(peerSlot.info.connId, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
            break;
        }
        final MsgHeader msgHeader = new MsgHeader();
        msgHeader.sequence = connection.getRemoteIp();
        msgHeader.flags = (short)connection.getRemotePort();
        msgHeader.type = (byte)connection.getNatType();
        msgHeader.status = (byte)connection.getLength();
        final byte[] peerIdBytes = new byte[20];
        connection.getPeerId(peerIdBytes);
        // Bytes 8 to 19 of the remote peer id become the record payload; addPeerInfo rebuilds
        // bytes 0 to 7 from its fixed prefix.
        System.arraycopy(peerIdBytes, 8, msgHeader.payload, 0, 12);
        final PeerInfo foundPeerInfo = this.findPeerInfo(connection.getRemoteIp(), (short)connection.getRemotePort());
        // An existing entry for the same IP and port is dropped along with its slot, so
        // addPeerInfo below does not add a second entry that findPeerInfo, which returns the first
        // match, would never reach.
        if (foundPeerInfo != null) {
            final int connId = foundPeerInfo.connId;
            this.removePeerInfo(connId);
            this.closeConnection(connId, 0, 0);
        }
        this.addPeerInfo(msgHeader, true);
        final int allocID = this.idAllocator.allocate(1);
        // attemptConnect reuses this already open connection instead of dialing; if it fails, the
        // connection is closed through the new slot.
        if (!this.attemptConnect(allocID, this.findPeerInfo(msgHeader.sequence, msgHeader.flags), connection)) {
            this.closeConnection(allocID, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
            return false;
        }
        outConnId[0] = allocID;
        return true;
    }
    
    /**
     * Marks the peer active, which the request and send methods require, and records in readyDelay
     * the milliseconds since the slot was created. The handshake comes after the status change
     * because sendHandshake refuses peers that are not active.
     */
    public boolean markPeerActive(final int connId) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        foundConnection.info.peerStatus = this.stateActive;
        foundConnection.readyDelay = System.currentTimeMillis() - foundConnection.createTime;
        if (this.reconnectBudget > 0) {
            --this.reconnectBudget;
            this.sendHandshake(connId);
        }
        return true;
    }
    
    /**
     * Stores the peer's bitfield, records in dataDelay the milliseconds since slot creation, and
     * returns whatever the connection's onBitfield reports.
     */
    public boolean onDataReceived(final int confirmedConnId, final int expectedBlockSize, final byte[] bitfield) {
        final PeerSlot foundConnection = this.findConnection(confirmedConnId);
        if (foundConnection == null) {
            return false;
        }
        foundConnection.info.pieces.setBits(bitfield, expectedBlockSize);
        foundConnection.dataDelay = (int)(System.currentTimeMillis() - foundConnection.createTime);
        return foundConnection.connection.onBitfield();
    }
    
    /**
     * Each sample goes to the task-wide meter behind getSpeed and to the slot's own meter with the
     * same timestamp. Updating lastRecvTime keeps removeStaleConnections from releasing a slot
     * that is still receiving.
     */
    public boolean recordBytesReceived(final int connId, final int sampleBytes) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        final long timestampMs = System.currentTimeMillis();
        this.speedMeter.addSample(sampleBytes, timestampMs);
        foundConnection.recvMeter.addSample(sampleBytes, timestampMs);
        final PeerSlot peerSlot = foundConnection;
        peerSlot.info.bytesReceived += sampleBytes;
        foundConnection.info.lastRecvTime = timestampMs;
        final PeerSlot peerSlot2 = foundConnection;
        ++peerSlot2.info.packetCount;
        return true;
    }
    
    /**
     * Refreshing lastSeenTime also keeps the slot from looking stale; lastSize is stored as given.
     */
    public boolean markPeerSeen(final int connId, final int lastSize, final int reserved1, final int reserved2) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection != null) {
            final PeerSlot peerSlot = foundConnection;
            ++peerSlot.info.seenCount;
            foundConnection.info.lastSize = lastSize;
            foundConnection.info.lastSeenTime = System.currentTimeMillis();
        }
        return foundConnection != null;
    }
    
    public boolean sendBlock(final int connId, final int index, final int begin, final int length) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        return foundConnection.connection.sendBlock(index, begin, length);
    }
    
    public boolean isConnected(final int connId) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        return foundConnection.connection.isConnected();
    }
    
    /**
     * pausePeer and releasePeer both leave the PeerInfo listed with statePaused while its slot and
     * id are freed; they differ only in the reason and flags passed to closeConnection.
     */
    public boolean pausePeer(final int connId, final int closeFlags) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        foundConnection.info.peerStatus = this.statePaused;
        this.closeConnection(connId, CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), closeFlags);
        return true;
    }
    
    public boolean releasePeer(final int connId) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        foundConnection.info.peerStatus = this.statePaused;
        this.closeConnection(connId, CIDCLOSE_REASON.CIDCLOSE_REASON_RELEASE.ordinal(), 0);
        return true;
    }
    
    public boolean markPieceHave(final int connId, final int pieceIndex) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null) {
            return false;
        }
        foundConnection.info.pieces.setPiece(pieceIndex, true);
        return true;
    }
    
    public boolean requestBlock(final int connId, final int index, final int begin, final int end) {
        final PeerSlot foundConnection = this.findConnection(connId);
        if (foundConnection == null || foundConnection.info.peerStatus != this.stateActive) {
            return false;
        }
        // end is exclusive: begin 16384 and end 32768 request 16384 bytes.
        final int length = end - begin;
        return foundConnection.connection.sendRequest(index, begin, length);
    }
    
    public boolean sendPieceData(final int connId, final byte[] data, final int index) {
        final PeerSlot foundConnection = this.findConnection(connId);
        return foundConnection != null && foundConnection.info.peerStatus == this.stateActive && foundConnection.connection.sendExtended(index, data);
    }
    
    public boolean sendMessage(final int connId, final byte[] data, final int length) {
        final PeerSlot foundConnection = this.findConnection(connId);
        return foundConnection != null && foundConnection.info.peerStatus == this.stateActive && foundConnection.connection.sendBitfield(data, length);
    }
    
    public boolean sendHandshake(final int connId) {
        final PeerSlot foundConnection = this.findConnection(connId);
        return foundConnection != null && foundConnection.info.peerStatus == this.stateActive && foundConnection.connection.sendHandshake(this.infoHash);
    }
    
    /**
     * Refused until start or startRequesting has run, and again after stop. Each call adds to
     * trackerRequestCount and restarts the clock that maybeRequestPeers measures its interval
     * from; the result is whatever queryResource returns.
     */
    public boolean requestPeersFromTracker() {
        if (!this.started) {
            return false;
        }
        if (Config.debugLog) {
            Logger.debug("TaskID:[" + this.taskId + "] SendRequestPeers");
        }
        ++this.trackerRequestCount;
        this.lastRequestTime = System.currentTimeMillis();
        return this.trackerAgent.queryResource(this.taskId, this.infoHash);
    }
    
    /**
     * Defaults used by the constructor: no size or task, a 30000 ms tracker interval, no handshake
     * budget and requesting not yet allowed.
     */
    private void reset() {
        this.fileSize = 0L;
        this.blockCount = 0;
        this.taskId = 0;
        this.lastRequestTime = System.currentTimeMillis();
        this.maxPeers = this.defaultPeerLimit;
        this.peerAddCount = 0;
        this.requestIntervalMs = 30000;
        this.retryCount = 0;
        this.reconnectBudget = 0;
        this.trackerRequestCount = 0;
        this.started = false;
    }
    
    /**
     * Clears started first so that requestPeersFromTracker refuses new requests, then closes each
     * slot and frees its id. The map is cleared after the loop, because removing entries inside it
     * would break the entry iteration.
     */
    private void closeAll() {
        this.started = false;
        this.peerInfos.size();
        this.peerInfos.clear();
        for (final Map.Entry<Integer, PeerSlot> entry : this.connections.entrySet()) {
            final int intValue = entry.getKey();
            final PeerSlot value = entry.getValue();
            if (value != null) {
                this.idAllocator.release(intValue);
                value.connection.closeConnection();
                value.connection = null;
            }
        }
        this.connections.clear();
    }
    
    /**
     * Linear scan by IP and port; the first matching entry wins.
     */
    private PeerInfo findPeerInfo(final int ip, final int port) {
        final int size = this.peerInfos.size();
        for (int i = 0; i < size; ++i) {
            if (this.peerInfos.get(i).sequence == ip && this.peerInfos.get(i).flags == port) {
                return this.peerInfos.get(i);
            }
        }
        return null;
    }
    
    /**
     * Builds the 20-byte peer id from a fixed 8-byte prefix followed by the record's 12 payload
     * bytes, and appends the entry without checking for duplicates; both callers rule out an
     * existing entry for the address first. Always returns true.
     */
    private boolean addPeerInfo(final MsgHeader msgHeader, final boolean incoming) {
        final PeerInfo element = new PeerInfo();
        element.peerStatus = this.peerStatus;
        element.sequence = msgHeader.sequence;
        element.flags = msgHeader.flags;
        element.type = msgHeader.type;
        element.status = msgHeader.status;
        element.incoming = incoming;
        element.bytesReceived = 0;
        element.sentCount = 0;
        // peer id prefix "360P0000"
        element.hashBytes[0] = 51;
        element.hashBytes[1] = 54;
        element.hashBytes[2] = 48;
        element.hashBytes[3] = 80;
        element.hashBytes[4] = 48;
        element.hashBytes[5] = 48;
        element.hashBytes[6] = 48;
        element.hashBytes[7] = 48;
        System.arraycopy(msgHeader.payload, 0, element.hashBytes, 8, 12);
        this.peerInfos.add(element);
        return true;
    }
    
    /**
     * The slot is stored under connId before any step can fail, so closeConnection can find it
     * after a failed connect. readyDelay and dataDelay of -1 mean the peer has not yet become
     * active or sent a bitfield.
     */
    private boolean connectPeer(final int connId, final PeerInfo info) {
        if (info == null) {
            return false;
        }
        final PeerSlot peerSlot = new PeerSlot();
        this.connections.put(connId, peerSlot);
        final PeerSlot peerSlot2 = peerSlot;
        info.connId = connId;
        peerSlot2.createTime = System.currentTimeMillis();
        peerSlot.readyDelay = -1L;
        peerSlot.dataDelay = -1L;
        peerSlot.info = info;
        peerSlot.info.lastRecvTime = 0L;
        peerSlot.info.lastSeenTime = 0L;
        peerSlot.connection = new PeerConnection();
        peerSlot.recvMeter = new SpeedMeter();
        if (peerSlot.connection == null) {
            return false;
        }
        peerSlot.connection.active = info.incoming;
        final String ip = Config.intToIp(info.sequence);
        // The IP is held as an int and the port in the flags field; Config converts them back into
        // a socket address.
        final InetSocketAddress remoteAddr = new InetSocketAddress(Config.resolveAddress(ip), Config.toPort(info.flags));
        // The three calls short-circuit: a failed connect skips setTaskInfo and openConnection,
        // and the first failure decides the result.
        return peerSlot.connection.connect(remoteAddr, info.type, info.status, info.hashBytes) && peerSlot.connection.setTaskInfo(this.taskId, connId, this.infoHash, this.fileSize) && peerSlot.connection.openConnection();
    }
    
    /**
     * Removes only the first entry bound to connId, and returns true whether or not one was found.
     */
    private boolean removePeerInfo(final int connId) {
        for (int i = 0; i < this.peerInfos.size(); ++i) {
            if (this.peerInfos.get(i).connId == connId) {
                this.peerInfos.remove(i);
                break;
            }
        }
        return true;
    }
    
    /**
     * An incoming peer gets the same slot as connectPeer makes, holding the connection it arrived
     * on, which is already open.
     */
    private boolean attemptConnect(final int connId, final PeerInfo peerInfo, final PeerConnection peerConnection) {
        if (peerInfo == null) {
            return false;
        }
        final PeerSlot peerSlot = new PeerSlot();
        this.connections.put(connId, peerSlot);
        peerInfo.connId = connId;
        peerSlot.createTime = System.currentTimeMillis();
        peerSlot.readyDelay = -1L;
        peerSlot.dataDelay = -1L;
        peerSlot.info = peerInfo;
        peerSlot.connection = peerConnection;
        peerSlot.recvMeter = new SpeedMeter();
        peerConnection.active = peerInfo.incoming;
        // Unlike connectPeer, no connect or openConnection call is made; only setTaskInfo decides
        // the result.
        return peerConnection.setTaskInfo(this.taskId, connId, this.infoHash, this.fileSize);
    }
    
    /**
     * Frees the id, closes the connection and drops the slot; an unknown or already closed id does
     * nothing.
     */
    private void closeConnection(final int connId, final int reason, final int flags) {
        final PeerSlot peerSlot = this.connections.get(connId);
        if (peerSlot != null) {
            this.idAllocator.release(connId);
            peerSlot.connection.closeConnection();
            peerSlot.connection = null;
            this.connections.remove(connId);
        }
    }
    
    private PeerSlot findConnection(final int key) {
        return this.connections.get(key);
    }
    
    /**
     * Enforces a floor of 5, so a maxPeers of 2 yields 5 and the one-fifth threshold in
     * maybeRequestPeers is at least 1.
     */
    private int getMaxPeers() {
        return (this.maxPeers < 5) ? 5 : this.maxPeers;
    }
}
