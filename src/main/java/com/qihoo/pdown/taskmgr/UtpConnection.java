/*
 * Implements a reliable, congestion-controlled byte stream over UDP for one peer, as a
 * ChannelHandler driven by the engine's network layer and a periodic onTimeout tick. Bytes passed
 * to write are split into sequenced packets kept in outboundBuffer until acked; sendPending and
 * sendPacket release them as canSend allows, and sendRaw stamps the time, the delay and a checksum
 * before handing each one to the UTP manager. Incoming datagrams enter processPacket, which parses
 * header extensions, applies cumulative and selective acks, and updates RTT, delay and window
 * state. It then delivers in-order payload through bufferStream to processHandshake and the
 * PeerConnection listener. State moves through CONN_STATE values from the SYN exchange to FIN or
 * reset, and most methods do nothing unless the constructor found all four engine services.
 */
package com.qihoo.pdown.taskmgr;

import java.net.InetSocketAddress;
import java.util.LinkedList;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;

public class UtpConnection extends ChannelHandler {
	byte localKey[] = new byte[20];
	byte remoteKey[] = new byte[20];
	/**
	 * Reassembly buffer for the delivered byte stream; allocated lazily by bufferStream at 32 KiB
	 * and doubled up to 2 MiB, with extBufferPos marking how many unconsumed bytes it holds.
	 */
	byte recvBuffer[] = null;
	/**
	 * Its minValue is used by updateDelay as the divisor for window growth, falling back to 50
	 * when no sample is recorded yet.
	 */
	SpeedSampler rttFilter = new SpeedSampler(); 
	SpeedSampler baseDelayFilter = new SpeedSampler();
	SpeedSampler currentDelayFilter = new SpeedSampler();
	byte extensionBytes[] = new byte[8];
	private CTrackerAgent trackerAgent = Engine.getTrackerAgent();
	private AsyncNetwork packetRouter = Engine.getNetworkMgr();
	private UtpManager udpTransport = Engine.getUtpMgr();
	private TaskManager packetSender = Engine.getTaskMgr();
	/**
	 * Out-of-order received payloads keyed by sequence number, each stored with a 4-byte length
	 * prefix until the gap before it is filled.
	 */
	RingBuffer inboundBuffer = new RingBuffer();
	/**
	 * Sent-but-unacked packets keyed by sequence number; the slots from seqNr - inFlightCount up
	 * to seqNr - 1 form the send window.
	 */
	RingBuffer outboundBuffer = new RingBuffer();
	/**
	 * Block requests parsed in write with message type 4; onTimeout forwards at most one per tick
	 * to the task manager.
	 */
	LinkedList<PeerHeader> pendingPackets = new LinkedList<PeerHeader>();
	LinkedList<Integer> pendingAcks = new LinkedList<Integer>();
	private boolean initialized = false;
	/**
	 * Count of packets held in inboundBuffer; nonzero makes sendState attach a selective-ack
	 * bitmask.
	 */
	short bufferedPackets = 0;
	byte dupAckCount = 0;

	/**
	 * Payload bytes delivered since the last state packet; above 4100 an ack is sent at once.
	 */
	int unackedBytes = 0;
	/**
	 * Deadline for sending the next ack; now + 0x70000000 means no ack is pending, and receive
	 * paths pull it forward to within 1, 5 or 50 ticks.
	 */
	long timeoutTime;
	long lastLossTime;
	long lastSendTime;
	short seqNr;
	short remoteSeq;
	int remoteWindow;
	long lastTimerTime;
	/**
	 * Stored scaled by 100: canSend and the caps compare congestionWindow / 100 with byte counts,
	 * so the initial 0x7530 (30000) allows 300 bytes.
	 */
	int congestionWindow;
	short probeSeq;
	/**
	 * One past the highest sequence number the peer has acked; fast resends after a timeout and
	 * selective-ack resends are measured from it.
	 */
	short maxAckSeq;
	short maxPacketSize;
	short recvConnId;
	short sendConnId;
	short initialSeq;
	int connectionTimestamp;

	long retryDeadline;
	long retryCount;
	long srtt;
	long rto ;
	long rttVariance;
	int packetSize ;
	int roundTripDelay;
	/**
	 * Delay-based window in bytes, grown by updateCongestion, cut by updateWindowOnLoss and
	 * checkTimeout, and never below 10.
	 */
	int maxWindow;
	int recvWindowLimit;
	int sendWindowLimit;
	/**
	 * Bit 0x20 marks a timeout-driven resend up to probeSeq; bit 0x10 marks that a FIN was
	 * received at finSeq.
	 */
	byte flags ;
	CONN_STATE state3;

	/**
	 * Number of outboundBuffer slots between the oldest unacked sequence and seqNr; the send paths
	 * keep it at 510 or below.
	 */
	short inFlightCount;
	/**
	 * Payload bytes sent and not yet acked or marked for resend; compared with the window in
	 * canSend.
	 */
	int bytesOutstanding;
	long bytesSent ;
	long bytesReceived;
	long overflowBytes ;
	long bytesAcked;
	long bytesResent ;
	long lastDecayTime;
	short finSeq;
	long timeoutDuration;
	/**
	 * Retransmission deadline: onTimeout calls checkTimeout once it passes while packets are in
	 * flight.
	 */
	long timeoutAt;
	/**
	 * Set to now + 15000 when the peer advertises a zero window; once passed, onTimeout forces a
	 * 300-byte window so sending can resume.
	 */
	long connectTimeout;
	PeerConnection listener;
	InetSocketAddress remoteAddress3;
	boolean needsConnect;
	boolean waitingForBandwidth;
	boolean accepted;
	int extBufferSize;
	int extBufferPos;
	boolean gotHandshake;
	boolean closed2;
	long probeDeadline;
	long acceptStartTime;
	/**
	 * NAT type of the remote peer as a BigNatType ordinal; startUtpConnect uses it with
	 * Config.localNatType to decide whether to send a SYN.
	 */
	int natType ;
	/**
	 * Sets up idle defaults and, when a peer is given, copies its info hash into localKey and its
	 * peer id into remoteKey for SYN checks. initialized becomes true only if all four engine
	 * services can be fetched, retrying each one that the field initializers left null.
	 */
	public UtpConnection(PeerConnection communicationPeer){
		baseDelayFilter.reset();
		currentDelayFilter.reset();
		srtt = 0;
		rto = 3000;
		rttVariance = 800;
        
		seqNr = 1;
		remoteSeq = 0;
		remoteWindow = 76500;
		// A far-future ack deadline means no ack is due; resetIdleTimer uses the same value.
		timeoutTime = Config.now + 0x70000000;
		lastSendTime = Config.now;
		// Backdated by 100 so that the first loss may shrink maxWindow at once, since
		// updateWindowOnLoss needs 100 ticks since lastDecayTime.
		lastDecayTime = Config.now - 0x64;
		lastTimerTime = Config.now;
		congestionWindow = 0x7530;
		inFlightCount = 0;
		maxAckSeq = seqNr;
		maxPacketSize = 0x59e;// max packet size in bytes, header included
		packetSize = maxPacketSize-TaskHeader.getLength();
		probing = false;
		flags = 0;
		finSeq = 0;
		probeSeq = 0;
		roundTripDelay = 0;
		int i;
		for(i=0;i<extensionBytes.length;i++){
			extensionBytes[i] = 0;
		}
		connectionTimestamp = 0;
		sendConnId = 0;
		recvConnId = 0;
		initialSeq = 0;
		lastTimerTime = 0;
		retryDeadline = 0;
		retryCount = 0;
		connectTimeout = 1500;
		timeoutDuration = 1500;
		timeoutAt = Config.now + timeoutDuration;
		maxWindow = packetSize;
		state3 = CONN_STATE.CS_IDLE;
		sendWindowLimit = 0x380000;
		recvWindowLimit = 0x380000;
		bytesSent = 0;
		bytesReceived = 0;
		overflowBytes = 0;
		bytesAcked = 0;
		bytesResent = 0;
		bytesOutstanding = 0;
		lastLossTime = 0;
		acceptStartTime = 0;
		this.listener = communicationPeer;
		remoteAddress3 = new InetSocketAddress(Config.toInetAddress("0.0.0.0"),80);
		for(i=0;i<localKey.length;i++){
			localKey[i] = 0;
		}
		for(i=0;i<remoteKey.length;i++){
			remoteKey[i] = 0;
		}

		needsConnect = false;
		waitingForBandwidth = false;
		accepted = false;
		recvBuffer = null;
		extBufferSize = 0;
		extBufferPos = 0;
		gotHandshake = false;
		closed2 = false;
		probeDeadline = 0;
		if (communicationPeer != null){
			natType = communicationPeer.getNatType();
			communicationPeer.getInfoHash(localKey);
			communicationPeer.getPeerId(remoteKey);
		}else{
			natType = BigNatType.NatTypeUnknown.ordinal();
		}
		if (trackerAgent == null){
			trackerAgent = Engine.getTrackerAgent();
		}
		if (packetRouter == null){
			packetRouter = Engine.getNetworkMgr();
		}
		if (udpTransport == null){
			udpTransport = Engine.getUtpMgr();
		}
		if (packetSender == null){
			packetSender = Engine.getTaskMgr();
		}
		if (trackerAgent != null && packetRouter != null && udpTransport != null && packetSender != null){
			initialized = true;
		}
	}
	@Override
	boolean connect(InetSocketAddress address,boolean limit){
		boolean ret = true;
		if (initialized != true){
			ret = false;
		}else {
			remoteAddress3 = address;
			Config.now = Config.getTickCount();
			timeoutDuration = 1500;
			timeoutAt = Config.now + timeoutDuration;
			// The random value is masked with 0x2fff; recvConnId takes it and sendConnId is one
			// higher, the reverse of the ids assigned in processPacket when a SYN arrives.
			initialSeq =  (short) (((short)(int)(Math.random()*1000*1000*1000))&0x2fff);
			recvConnId = initialSeq;
			sendConnId = (short) (initialSeq+1);
			seqNr = 1;
			connectionTimestamp = getTimestamp();
			remoteAddress = remoteAddress3;
			packetRouter.asyncCreateUDPSocket(this);
			packetRouter.asyncConnect(this);
		}
		return ret;
	}
	/**
	 * Sets up a connection for an incoming peer at the given address; it has no listener until a
	 * handshake arrives, and onTimeout drops it if none comes within a minute of acceptStartTime.
	 */
	boolean tryAccept(InetSocketAddress address){
		boolean connect = true;
		if (initialized != true){
			connect = false;
		}else {
			if (Config.debugLog) {
				Logger.debug("UTP TryAccept:ip:"+address.getAddress().getHostAddress()+" port:"+address.getPort());
			}
			accepted = true;
			remoteAddress3 = address;
			this.remoteAddress = this.remoteAddress3;
			packetRouter.asyncCreateUDPSocket(this);
			packetRouter.asyncConnect(this);
			udpTransport.addConnection(this);
			acceptStartTime = Config.getTickCount();
		}
		return connect;
	}
	@Override
	public void onConnected(InetSocketAddress address){
		if (initialized == true){
			udpTransport.addConnection(this);
			startUtpConnect();
		}
		
	}
	/**
	 * Chooses between sending a SYN now, deferring it, or calling only skipResend, from the remote
	 * and local NAT types and the tracker login. Open peers, and cone peers while logged out, get
	 * a SYN with a 5000-tick probe window. Other peers while logged out set needsConnect so
	 * onTimeout retries after login.
	 */
	void startUtpConnect(){
		if (initialized == true){
			if (Config.debugLog) {
				Logger.debug("UTP TryUtpConnect "+remoteAddress.getAddress().getHostAddress()+":"+remoteAddress.getPort()+" NAT:"+natType);
			}
			probing = false;
			if (BigNatType.NatTypeOpen.ordinal() == natType){
				sendSyn();
				probing = true;
				probeDeadline = Config.now + 5000;
			}else if ((!trackerAgent.isLoggedIn()) && BigNatType.NatTypeConeNat.ordinal() == natType) {
				probing = true;
				probeDeadline = Config.now + 5000;
				sendSyn();
			}else if (!trackerAgent.isLoggedIn()){
				needsConnect = true;
			}else if (((natType == BigNatType.NatTypeSymNat.ordinal()) ||natType == BigNatType.NatTypeSymFirewall.ordinal())){
				skipResend();
			}else if (Config.localNatType == BigNatType.NatTypePortRestrictedNat.ordinal() || (Config.localNatType == BigNatType.NatTypeRestrictedNat.ordinal() && natType != BigNatType.NatTypeConeNat.ordinal())){
				skipResend();
				sendSyn();
			}else if(((natType == BigNatType.NatTypePortRestrictedNat.ordinal() || natType == BigNatType.NatTypeRestrictedNat.ordinal()) && Config.localNatType == BigNatType.NatTypeConeNat.ordinal())) {
				skipResend();
				sendSyn();
			}else if (((BigNatType.NatTypeSymNat.ordinal() <= natType) && BigNatType.NatTypeRestrictedNat.ordinal() == Config.localNatType)) {
				skipResend();
			}else{
				// When the local side is symmetric no probe deadline is set, but the SYN is still
				// sent below.
				if (Config.localNatType == BigNatType.NatTypeSymNat.ordinal() || Config.localNatType == BigNatType.NatTypeSymFirewall.ordinal()){
				}else{				
					probing = true;
					probeDeadline = Config.now + 5000;
				}
				sendSyn();
			}
		}
	}
	@Override
	boolean close(boolean immediate){
		boolean ret = true;
		if (initialized != true){
			ret = false;
		}else{
			packetRouter.asyncCloseUTPSocket(this);
		}
		return ret;
	}
	@Override
	boolean send(byte buffer[], int sendByteCount){
		boolean ret = false;
		if (initialized == true){
			byte sendBuf[] = new byte[sendByteCount];
			System.arraycopy(buffer, 0, sendBuf, 0, sendByteCount);
			packetRouter.asyncUdpSendMsgTo(this,sendBuf,0);
			ret = true;
		}
		return ret;
	}
	@Override
	void write(Object buffer, int offset, int messageType){
		if (initialized == true){
			byte data[] = (byte[]) buffer;
			Config.now = Config.getTickCount();
			if (messageType == 0){
				updateDelay();
				writeData(data, data.length);
				sendPending();
			}else if (4 == messageType){
				if (data.length >= PeerHeader.getLength()){
					PeerHeader peerHeader = new PeerHeader();
					peerHeader.parse(data);
					pendingPackets.addLast(peerHeader);
				}
			}
		}
	}

	/**
	 * Codes 60005 and 60006 reset at once without a FIN. Any other code sends a FIN only while the
	 * state lies between CS_IDLE and CS_FIN_SENT in enum order, so a repeat call after a FIN does
	 * nothing and returns false.
	 */
	boolean closeWithError(int errorCode){
		boolean ret = false;
		if (initialized == true){
			if (errorCode == 60006 || errorCode == 60005){
				packetRouter.asyncCloseUTPSocket(this);
				setState(CONN_STATE.CS_RESET);
				if (listener != null){
					ret = listener.disconnect(errorCode,0);
				}
			}else{
				if (state3.ordinal() >= CONN_STATE.CS_IDLE.ordinal() && state3.ordinal() < CONN_STATE.CS_FIN_SENT.ordinal()){
					sendFin();
					setState(CONN_STATE.CS_FIN_SENT);
					packetRouter.asyncCloseUTPSocket(this);
					if (listener != null){
						ret = listener.disconnect(errorCode,0);
					}
				}
			}
		}
		return ret;
	}
	@Override
	public int onTimeout(long r){
		if (initialized != true){
			return 0;
		}
		Config.now = r;
		// an accepted connection that never got a handshake is dropped after a minute
		if ((listener == null) && (acceptStartTime > 0 ) && (Config.now - acceptStartTime) > 60 * 1000){
			closeWithError(60005);
			return 0;
		}

		updateDelay();
		sendPending();
		if (needsConnect == true && trackerAgent.isLoggedIn() == true){
			needsConnect = false;
			startUtpConnect();
		}
		if (probing == true && probeDeadline != 0){
			if (Config.now > probeDeadline)
			{	
				probing = false;
				probeDeadline = 0;
				skipResend();
			}
		}
		// Returns before any data timers run, since an idle connection has nothing in flight.
		if (state3 == CONN_STATE.CS_IDLE){
			if (retryDeadline > 0 &&  Config.now > retryDeadline){
				if (retryCount > 3){
					closeWithError(60001);
				}else{
					skipResend();
				}
			}
			return 0;					
		}else if (state3 == CONN_STATE.CS_GOT_FIN || state3 == CONN_STATE.CS_DESTROY_DELAY){
			// In the closing states the connection is torn down once timeoutAt has passed;
			// CS_DESTROY_DELAY ends in CS_DESTROY and CS_GOT_FIN in CS_RESET, overriding whatever
			// closeWithError set.
			if (Config.now - timeoutAt >= 0){
				CONN_STATE oldstate = state3;
				closeWithError(0);
				if (oldstate == CONN_STATE.CS_DESTROY_DELAY){
					setState(CONN_STATE.CS_DESTROY);
				}else{
					setState(CONN_STATE.CS_RESET);
				}
			}
			return 0;
		}
		assert state3 == CONN_STATE.CS_SYN_SENT ||
				state3 == CONN_STATE.CS_CONNECTED_FULL ||
				state3 == CONN_STATE.CS_CONNECTED ||
				state3 == CONN_STATE.CS_FIN_SENT;
		if ((Config.isBusy()) == false && pendingPackets.size() > 0){
			if (listener != null){
				PeerHeader peerHeader = pendingPackets.poll();
				packetSender.onP2PRequest(listener.getTaskId(),listener.getCid(),peerHeader.pieceIndex, peerHeader.begin, peerHeader.blockLength);				
			}

		}

		if ((Config.now - connectTimeout) >= 0 && remoteWindow == 0){
			remoteWindow = 300;
		}

		// timeoutAt > 0 and inFlightCount > 0 keep an idle connection from timing out; when
		// checkTimeout returns false the connection is already closed.
		if ((Config.now - timeoutAt) >= 0 && inFlightCount > 0 && timeoutAt > 0 && checkTimeout() == false){
			return -1;
		}
		packetSize = getPayloadSize();
		if (state3 == CONN_STATE.CS_CONNECTED || state3 == CONN_STATE.CS_CONNECTED_FULL){

			// Bandwidth freed up after a limit: an immediate ack advertises the nonzero window
			// that getTimestamp now reports again.
			if (waitingForBandwidth == true && Config.isBandwidthLimited() == false){
				waitingForBandwidth = false;
				timeoutTime = Config.now - 1L;
			}
			if (unackedBytes > 4100 || (Config.now - timeoutTime) >= 0 ){
				sendState(false);
			}

			if (Config.now - lastSendTime >= 30 *1000){
				sendKeepAlive();
			}
		}
		// Caps the scaled congestion window; for example maxWindow 8000 and packetSize 1400 give
		// max(6000, 7000) = 7000 bytes, stored as 700000.
		int max = Math.max(maxWindow * 6 / 8, packetSize * 5);
		long limit = max * 100;
		if (congestionWindow > limit) {
			congestionWindow = (int) limit;
		}

		return 0;
	}


	/**
	 * Handles a retransmission timeout with backoff: below 4000 the timeout doubles, otherwise it
	 * grows by 2000. Starting from 1500 this gives 3000, 6000, 8000 and so on up to 28000, and the
	 * next step reaching 30000 closes the connection. Otherwise every in-flight packet is marked
	 * for resend and the oldest is sent again.
	 */
	boolean checkTimeout(){
		boolean timeOut = false;
		if (initialized != true){
		}else {
			long newTimeout;
			if (timeoutDuration < 4000){
				newTimeout = timeoutDuration *2;
			}else{
				newTimeout = timeoutDuration + 2000;
			}
			if (newTimeout >= 30000){
				CONN_STATE oldstate = state3;
				// Before giving up the window is cut to max(maxWindow / 2, 5 packets) bytes, in
				// scaled units.
				long newCwnd = Math.max(maxWindow / 2, packetSize * 5) * 100;
				if (congestionWindow > newCwnd) {
					congestionWindow = (int) newCwnd;
				}
				if (oldstate == CONN_STATE.CS_SYN_SENT){
					closeWithError(60002);
				}else {
					closeWithError(60007);
				}
				// closeWithError moves an open connection to CS_FIN_SENT, which then ends as
				// CS_DESTROY; the other states end as CS_RESET.
				if (state3 == CONN_STATE.CS_FIN_SENT){
					setState(CONN_STATE.CS_DESTROY);
				}else{
					setState(CONN_STATE.CS_RESET);
				}
				return false;
			}
			timeoutDuration = newTimeout;
			timeoutAt = newTimeout + Config.now;
			dupAckCount = 0;
			maxWindow = packetSize;
			// Guarantees at least one full packet of window so the resend below is not blocked.
			congestionWindow = (int) Math.max((packetSize * 100), congestionWindow);
			int i;
			// mark every packet in flight as needing a resend
			for(i=0;i<inFlightCount;i++){
				PieceInfo piece = (PieceInfo) outboundBuffer.get(seqNr - i - 1);
				if (piece == null || piece.size == 0 || piece.done){
					continue;
				}
				piece.done = true;
				// done marks a packet for resend; its bytes leave bytesOutstanding here and
				// sendPacket adds them back when it goes out again.
				assert(bytesOutstanding >= piece.blockIndex);
				bytesOutstanding -= piece.blockIndex;
			}
			// Bit 0x20 with probeSeq lets processPacket resend the next oldest packet each time an
			// ack arrives, until maxAckSeq reaches probeSeq.
			flags |= 0x20;
			probeSeq = seqNr;
			if (inFlightCount > 0){
				PieceInfo piece = (PieceInfo) outboundBuffer.get(seqNr - inFlightCount);
				if (piece != null){
					assert(piece != null);
					congestionWindow = (int) Math.max(piece.pieceIndex * 100, congestionWindow);
					bytesAcked += piece.blockIndex;
					sendPacket(piece);
				}
			}
			timeOut = true;
		}
		return timeOut;
	}
	/**
	 * Grows congestionWindow in proportion to the time since the last call, divided by the minimum
	 * RTT sample (or 50). For example maxWindow 3000, 10 ticks and a minimum of 50 add
	 * 3000*10*100/50 = 60000, that is 600 bytes. A jump larger than both maxWindow*100 and 300000
	 * is replaced by maxWindow.
	 */
	void updateDelay(){
		if (initialized != true){
			return;
		}
		long sinceLast = Config.now - lastTimerTime;
		if (sinceLast != 0){
			lastTimerTime = Config.now;
			long increase = maxWindow;
			increase = (increase * sinceLast * 100) / ((rttFilter.minValue > 0) ? rttFilter.minValue:50);
			if (increase > maxWindow * 100 && increase > 300000){
				increase = maxWindow;
			}
			congestionWindow = (int) (congestionWindow + increase);
		}
	}
	/**
	 * Splits len bytes into ST_DATA packets stored in outboundBuffer under consecutive sequence
	 * numbers, without sending them. Nothing is queued after a FIN was received. Each packet
	 * records its payload size in blockIndex and its full length in pieceIndex; size 0 means never
	 * sent.
	 */
	boolean writeData(byte buf[], int len){
		boolean write = false;
		if (initialized != true){
		}else if (state3.ordinal() >= CONN_STATE.CS_GOT_FIN.ordinal()){			
		}else{
			int pos = 0;
			short payload = 0;
			// With nothing in flight the retransmission timer restarts from the current rto, so it
			// measures from this batch.
			if (inFlightCount == 0){
				timeoutDuration = rto;
				timeoutAt = Config.now + timeoutDuration;
				assert(bytesOutstanding == 0);
			}

			do{
				assert(inFlightCount < 511);
				if (outboundBuffer.size() > 0){
					PieceInfo oldFin = (PieceInfo) outboundBuffer.get(seqNr-1);
				}

				short headerLen  = TaskHeader.getLength();
				assert(headerLen + payload <= maxPacketSize);
				// Each chunk carries at most packetSize minus the header length; a 0-byte write
				// still produces one header-only packet because the loop body runs once.
				payload = (short) Math.min(len - pos, packetSize-headerLen);
				PieceInfo curPiece = new PieceInfo();
				curPiece.blockIndex = 0;
				curPiece.size = 0;
				curPiece.done = false;
				curPiece.data = new byte[headerLen+payload];
				byte buffer[] = (byte[]) curPiece.data;
				curPiece.blockIndex += payload;
				curPiece.pieceIndex = curPiece.blockIndex + headerLen;
				connectionTimestamp = getTimestamp();
				TaskHeader taskHeader = new TaskHeader();
				taskHeader.magic = 0;
				taskHeader.type = (byte) (eutp_st.ST_DATA.ordinal() * 16 + 1);
				taskHeader.subtype = 0;
				taskHeader.flags = sendConnId;
				// This header field carries the receive window from getTimestamp, which the peer
				// reads back as its remoteWindow.
				taskHeader.checksum = connectionTimestamp;
				taskHeader.reserved2 = remoteSeq;
				taskHeader.reserved3 = (short) curPiece.blockIndex;
				taskHeader.reserved1 = seqNr;
				byte b[] = taskHeader.toBytes();
				System.arraycopy(b, 0, buffer, 0, headerLen);
				System.arraycopy(buf, pos, buffer, headerLen, payload);
				pos += payload;
				outboundBuffer.ensureCapacity(seqNr,inFlightCount);
				outboundBuffer.put(seqNr,curPiece);
				seqNr++;
				inFlightCount++;
				assert(inFlightCount <= 511);

				payload = 0;
			}while(pos < len);

			write = true;
		}
		return write;

	}
	/**
	 * Walks the window from the oldest in-flight sequence to seqNr and sends each packet that was
	 * never sent or is marked for resend, stopping at the first one canSend refuses. Returns false
	 * only when uninitialized or in CS_RESET or a later state.
	 */
	boolean sendPending(){
		boolean pending = false;
		if (initialized != true){
		}else if(state3.ordinal() >= CONN_STATE.CS_RESET.ordinal()){
		}else{
			short seq = (short) (seqNr - inFlightCount);
			while (seq != seqNr){
				PieceInfo piece = (PieceInfo) outboundBuffer.get(seq);
				// Already sent and not marked for resend: it is waiting for its ack.
				if (piece == null || (piece.size > 0 && piece.done == false)){
					seq++;
					continue;
				}
				if (!canSend(piece.blockIndex)){
					return pending;
				}
				if (seq == (seqNr & 0xffff) && inFlightCount != 1 && piece.blockIndex < packetSize){
					seq++;
					continue;
				}
				if (piece.size > 0){
					bytesAcked +=piece.blockIndex;
				}
				sendPacket(piece);
				// An ack is carried in every data packet, so unless out-of-order data is held the
				// pending ack timer can be cleared.
				if (bufferedPackets == 0){
					resetIdleTimer();
				}
				seq++;
			}
			pending = true;
		}
		return pending;
	}
	/**
	 * Transmits one stored packet and updates accounting. Bytes count toward bytesOutstanding only
	 * on the first send or after a resend mark, so a plain duplicate send does not count twice.
	 * size is a send counter and offset holds the send tick for RTT.
	 */
	boolean sendPacket(PieceInfo piece){
		boolean sendPiece = false;
		if (initialized != true){
		}else{
			int window = Math.min(maxWindow, recvWindowLimit);
			window = Math.min(window, remoteWindow);
			if (piece.size == 0 || piece.done == true){
				bytesOutstanding += piece.blockIndex;
			}
			// A first send while the smallest window is below a packet debits the congestion
			// window by the scaled payload.
			if (piece.size == 0 && window < packetSize){
				assert(state3 == CONN_STATE.CS_FIN_SENT || piece.blockIndex <= congestionWindow / 100);
				congestionWindow -= piece.blockIndex * 100;			
			}
			piece.done = false;
			byte data[] = (byte[]) piece.data;
			// Refreshes the ack number in the stored header so a resend acknowledges the latest
			// received sequence.
			Config.writeShort(data, 26, remoteSeq);
			piece.offset = Config.getTickCount();
			piece.size++;		
			sendPiece = sendRaw(data,piece.pieceIndex);
		}
		return sendPiece;

	}
	/**
	 * Stamps the current tick at offset 12 and the last measured delay at offset 16. It then
	 * writes a checksum over bytes 8 onward at offset 4, which processPacket verifies when the
	 * received header's length field is nonzero. These writes must come last because they cover
	 * the finished bytes.
	 */
	boolean sendRaw(byte buf[], int len){
		boolean send = false;
		if (initialized != true){
		}else{
			long now = Config.getTickCount();
			Config.writeInt(buf, 12, (int) (now&0xFFFFFFFF));
			Config.writeInt(buf, 16, roundTripDelay);
			int h = Config.checksum(buf, 8, len - 8);
			Config.writeInt(buf, 4, h);
			lastSendTime = Config.now;
			bytesSent+=len;

			send = udpTransport.sendPacket(buf, len, remoteAddress3);
		}
		return send;
	}
	/**
	 * Sends a header-only ST_STATE ack. When out-of-order packets are held, a 32-bit mask of them
	 * is appended; otherwise force selects subtype 2 with ten extra bytes. The pending-ack timer
	 * is cleared either way.
	 */
	boolean sendState(boolean force){	
		boolean sendState = false;
		if (initialized != true){
		}else {	
			RequestMessage requestMessage = new RequestMessage();
			int size;
			connectionTimestamp = getTimestamp();
			requestMessage.header.type = (byte) (1 + eutp_st.ST_STATE.ordinal() * 16);
			requestMessage.header.subtype = 0;
			requestMessage.header.flags = sendConnId;
			requestMessage.header.reserved2 = remoteSeq;
			requestMessage.header.reserved1 = seqNr;
			requestMessage.header.checksum = connectionTimestamp;
			size = TaskHeader.getLength();
			if (bufferedPackets != 0 && state3.ordinal() < CONN_STATE.CS_GOT_FIN.ordinal()){
				int rst;
				int diffMax = 0;
				assert !force;
				requestMessage.header.subtype = 1;
				requestMessage.kind = 0;
				requestMessage.flag = 4;

				int remaining = Math.min(30, inboundBuffer.size());

				// bitmask of out-of-order packets already received
				for (rst = 0;rst < remaining;rst++){
					if (inboundBuffer.get(remoteSeq+2+rst) != null){
						diffMax|= (1 << rst);
					}
				}
				requestMessage.reserved[0] = (byte) diffMax;
				requestMessage.reserved[1] = (byte) (diffMax >> 8);
				requestMessage.reserved[2] = (byte) (diffMax >> 16);
				requestMessage.reserved[3] = (byte) (diffMax >> 24);
				size += 6 ;
			}else if (force){
				requestMessage.header.subtype =2;
				requestMessage.kind = 0;
				requestMessage.flag = 8;
				size +=10;
			}
			resetIdleTimer();
			sendState = sendRaw(requestMessage.toBytes(), size);

		}
		return sendState;		
	}
	/**
	 * Temporarily lowers remoteSeq so the state packet repeats an older ack and carries no new
	 * acknowledgment, then restores it.
	 */
	boolean sendKeepAlive(){
		boolean keepAlive = false;
		if (initialized != true){
		}else{
			remoteSeq--;
			keepAlive = sendState(false);
			remoteSeq++;
		}
		return keepAlive;
	}
	/**
	 * Decides whether winLength bytes (0 means one full packet) may go out now. It refuses when
	 * the scaled congestion window is smaller or 510 packets are in flight. It allows the send
	 * when it fits the smallest of maxWindow, recvWindowLimit and remoteWindow, or when a single
	 * packet larger than maxWindow is the only thing to send.
	 */
	boolean canSend(int winLength){
		boolean can = false;
		if (initialized != true){
		}else {		
			int window = Math.min(maxWindow, recvWindowLimit);
			window = Math.min(window, remoteWindow);
			// Records when the window is full; updateCongestion halves its growth once more than
			// 300 ticks have passed since this time.
			if (bytesOutstanding + packetSize >= maxWindow){
				lastLossTime = Config.now;
			}	
			if(winLength == 0){
				winLength = (int) packetSize;
			}
			if (congestionWindow / 100 < winLength || inFlightCount >= 510){
			}else if ((bytesOutstanding + winLength) <= window){
				can = true;
			}else if (maxWindow >= winLength || bytesOutstanding >= maxWindow || inFlightCount != 0){
			}else{
				can = true;
			}
		}
		return can;
	}
	/**
	 * Window to advertise to the peer: 0 while waiting for bandwidth, the limited window under a
	 * speed limit, else sendWindowLimit (0x380000).
	 */
	int getTimestamp(){
		int timestamp = 0;
		if (initialized != true){
		}else if(waitingForBandwidth){
		}else if (Config.getSpeedLimit() > 0){
			timestamp = Config.getLimitedWindow();
		}else {
			timestamp = sendWindowLimit;
		}
		return timestamp;
	}
	int getPayloadSize(){
		int size = 0;
		if (initialized != true){
		}else{
			size = maxPacketSize - TaskHeader.getLength() ;
		}
		return size;
	}
	/**
	 * Clears the ack deadline and the count of unacked delivered bytes after an ack went out.
	 */
	void resetIdleTimer(){
		if (initialized != true){
		}else{
			timeoutTime =  Config.now + 0x70000000;
			unackedBytes = 0;
		}
	}
	boolean skipResend(){
		return false;
	}
	/**
	 * Queues a FIN after any pending data and sends what the window allows. If the newest stored
	 * packet has never been sent, its type byte at offset 8 is rewritten to FIN instead of adding
	 * a packet.
	 */
	boolean sendFin(){
		boolean sendFin = false;
		if (initialized != true){
		}else{
			if (inFlightCount == 0){
				timeoutDuration = rto;
				timeoutAt = Config.now + timeoutDuration;
				assert(bytesOutstanding == 0);
			}
			PieceInfo tailPiece = (PieceInfo) outboundBuffer.get(seqNr - 1);
			if (tailPiece == null || tailPiece.size != 0){
				PieceInfo finPiece = new PieceInfo();
				finPiece.blockIndex = 0;
				finPiece.size = 0;
				finPiece.done = false;
				finPiece.pieceIndex = TaskHeader.getLength();
				TaskHeader taskHeader = new TaskHeader();
				taskHeader.magic = 0;
				taskHeader.type = (byte) (1 + eutp_st.ST_FIN.ordinal() * 16);
				taskHeader.subtype = 0;
				taskHeader.flags = sendConnId;
				taskHeader.checksum = connectionTimestamp;
				taskHeader.reserved2 = remoteSeq;	
				taskHeader.reserved1 = seqNr;
				taskHeader.reserved3 = 0;
				finPiece.data = taskHeader.toBytes();
				outboundBuffer.ensureCapacity(seqNr, inFlightCount);
				outboundBuffer.put(seqNr, finPiece);
				seqNr += 1;
				inFlightCount += 1;	
			}else{
				// the last packet was never sent, turn it into the FIN
				byte b[] = (byte[]) tailPiece.data;
				if (b.length > 9){
					b[8] = (byte) (eutp_st.ST_FIN.ordinal() * 16 + 1);
				}
			}	
			sendFin = sendPending();
		}
		return sendFin;
	}
	/**
	 * Enters CS_SYN_SENT and sends a SYN carrying recvConnId, the info hash from localKey and the
	 * local peer id, which the receiving side compares with its own keys. It is stored like data
	 * so it is retransmitted until acked.
	 */
	boolean sendSyn(){
		boolean syn = false;
		if (initialized != true){
		}else{
			PieceInfo pieceInfo = new PieceInfo();
			PeerMessage peerMessage = new PeerMessage();
			peerMessage.header.magic = 0;
			setState(CONN_STATE.CS_SYN_SENT);
			peerMessage.header.type = (byte) (eutp_st.ST_SYN.ordinal() * 16 + 1);
			peerMessage.header.subtype = 3;
			peerMessage.header.flags = recvConnId;
			peerMessage.header.checksum = connectionTimestamp;
			peerMessage.header.reserved3 = 0;
			peerMessage.header.reserved1 = seqNr;
			peerMessage.kind = 0;
			peerMessage.flag = 0x28;
			System.arraycopy(localKey, 0, peerMessage.infoHash, 0, 20);
			System.arraycopy(Config.localPeerId, 0, peerMessage.peerId, 0, 20);
			pieceInfo.data = peerMessage.toBytes();
			pieceInfo.size =0;
			pieceInfo.pieceIndex = PeerMessage.getLength();
			pieceInfo.blockIndex = 0;
			outboundBuffer.ensureCapacity(seqNr,inFlightCount);
			outboundBuffer.put(seqNr, pieceInfo);
			seqNr++;
			inFlightCount++;
			syn = sendPacket(pieceInfo);
		}
		return syn;		
	}
	/**
	 * Handles one received datagram of sz bytes. Returns true when data or a SYN was accepted;
	 * false for dropped or malformed packets and for pure acks. Order matters: acks are applied
	 * before payload delivery so window space is freed before new sends, and FIN handling comes
	 * after delivery.
	 */
	boolean  processPacket(byte buffer[], int sz, InetSocketAddress peer){
		boolean dropPacket = false;
		if (initialized != true){
		}else{
			int sackLen = 0;
			byte pktinfoHash[] = new byte[20];
			byte peerId[] = new byte[20];
			int i;
			int packetLen = sz;

			bytesReceived += packetLen;
			Config.now = Config.getTickCount();
			updateDelay();

			if (packetLen < TaskHeader.getLength()){
				// Too short for a header; the bytes still count in bytesReceived.
				return dropPacket;
			}
			for(i=0;i<20;i++){
				pktinfoHash[i] = 0;
				peerId[i] = 0;
			}
			TaskHeader taskHeader = new TaskHeader();
			if (taskHeader.parse(buffer) == false){
				return dropPacket;
			}
			int pos = TaskHeader.getLength();
			int sackPos = 0;
			probing = false;
			probeDeadline = 0;
			byte extensionFirst = taskHeader.subtype;
			short seqNum = taskHeader.reserved1;
			short ackNum = taskHeader.reserved2;
			byte type = (byte) (taskHeader.type >> 4);
			int headerExt = taskHeader.length;
			byte packetExt;
			// The declared payload length must fit in the bytes after the header.
			if (taskHeader.reserved3 > (sz - TaskHeader.getLength())){
				return dropPacket;
			}
			if (headerExt != 0){
				int checksum = Config.checksum(buffer, 8, sz-8);
				if (checksum != headerExt){
					return dropPacket;
				}
			}
			packetExt = extensionFirst;
			if (packetExt != 0){
				// each extension: [next type][length][data]
				while (true){
					if (pos + 2 > sz || pos + 2 > buffer.length){
						closeWithError(60003);
						return dropPacket;
					}
					byte nextExt = buffer[pos];
					int extLen = buffer[pos+1] & 0xff;
					pos += 2;
					if ((sz - pos) < 0 || (sz - pos) < extLen || (buffer.length - pos) < extLen){
						closeWithError(60003);
						return dropPacket;
					}
					switch (packetExt){
					case 1:{
						sackPos = pos;
						sackLen = extLen;
						break;
					}
					case 2:{
						if (extLen != 8){
							closeWithError(60003);
							return dropPacket;
						}
						System.arraycopy(buffer, pos, extensionBytes, 0, extLen);
						break;
					}
					case 3:{
						if (extLen != 40){
							closeWithError(60003);
							return dropPacket;
						}
						System.arraycopy(buffer, pos, pktinfoHash, 0, localKey.length);
						System.arraycopy(buffer, pos + 20, peerId, 0, remoteKey.length);
						break;
					}
					default:
						break;
					}
					pos += extLen;
					if (nextExt <= 0){
						break;
					}
					packetExt = nextExt;
				}

			}
			// An incoming SYN on an idle connection adopts the peer's connection id: the peer's id
			// is used for sending and one more for receiving, the reverse of connect. With a
			// listener, the info hash and peer id must match localKey and remoteKey or the
			// connection closes with 60004; an accepted connection copies them instead.
			if (state3 == CONN_STATE.CS_IDLE && type == eutp_st.ST_SYN.ordinal()){
				initialSeq = taskHeader.flags;
				sendConnId = initialSeq;
				recvConnId = (short) (initialSeq + 1);
				remoteSeq = seqNum;
				seqNr = 1;
				maxAckSeq = seqNr;
				setState(CONN_STATE.CS_CONNECTED);
				if (listener != null){
					boolean same = true;
					for(i=0;i<20;i++){
						if (localKey[i] != pktinfoHash[i] || remoteKey[i] != peerId[i]){
							same = false;
							break;
						}
					}
					if (same == false){
						closeWithError(60004);
						return dropPacket;
					}
				}else{
					System.arraycopy(pktinfoHash, 0, localKey, 0, localKey.length);
					System.arraycopy(peerId, 0, remoteKey, 0, remoteKey.length);
				}
				return true;
			}
			if (state3 == CONN_STATE.CS_SYN_SENT){
				// After a SYN the first reply defines the stream start, so its sequence becomes
				// the next expected one.
				remoteSeq = (short) toUnsigned16(seqNum - 1);
			}
			// Distance from the next expected sequence modulo 65536: with remoteSeq 100, packet
			// 101 gives 0 (in order) and packet 100 gives 65535. Values from 511 up are dropped,
			// and a non-ack packet up to 511 behind schedules an ack within 50 ticks so the peer
			// stops resending.
			int diff16 = toUnsigned16(seqNum-remoteSeq-1);
			if (diff16 >= 511){
				if (diff16 >= 65025 && type != eutp_st.ST_STATE.ordinal()){
					timeoutTime =  Config.now + Math.min(timeoutTime -  Config.now, 50);
				}
				return dropPacket;
			}
			// With seqNr 20 and 5 in flight (15 to 19), ackBase is 14 and an ack of 17
			// acknowledges 3 packets; a count above inFlightCount is treated as stale and becomes
			// 0.
			int ackBase = seqNr - 1 - inFlightCount;
			int ackElicitingPacketsAcked = toUnsigned16(ackNum - ackBase);
			if (ackElicitingPacketsAcked > inFlightCount){
				ackElicitingPacketsAcked = 0;
			}
			if (inFlightCount > 0 && (ackNum != toUnsigned16(ackBase) || inFlightCount <= 0)){
				dupAckCount = 0;
			}
			int packetsAcked = 0;
			long minRtt = Long.MAX_VALUE;
			if (ackElicitingPacketsAcked != 0){
				int index;
				for(index=0;index<ackElicitingPacketsAcked;index++){
					long ms;
					int piececIndex = seqNr - inFlightCount + index;
					PieceInfo piece = (PieceInfo) outboundBuffer.get(piececIndex);
					if (piece != null && piece.size != 0){
						assert(piece.blockIndex >= 0);
						packetsAcked += piece.blockIndex;
						ms = Config.getTickCount() - piece.offset;
						minRtt = Math.min(minRtt, ms);
						continue;
					}else{
						continue;
					}
				}
			}

			if (sackPos > 0){
				packetsAcked += countSackedBytes(toUnsigned16(ackNum+2), buffer, sackPos, sackLen ,minRtt);
			}
			// One-way delay sample from the sender's timestamp; a drop in the minimum of up to
			// 10000 is added into baseDelayFilter, and the header fileId value is recorded there
			// too.
			long sentTime = taskHeader.sessionId & 0xffffffffL;
			long current = Config.getTickCount() & 0xffffffffL;
			int rtt = (int) (current - sentTime);
			int firstDelay = currentDelayFilter.minValue;
			roundTripDelay = rtt;
			currentDelayFilter.recordSample(rtt);
			if (firstDelay != 0 && Config.isSeqLess(currentDelayFilter.minValue,firstDelay) && (firstDelay-currentDelayFilter.minValue) <= 10000){
				baseDelayFilter.addSample(firstDelay - currentDelayFilter.minValue);
			}

			int prevDelay = taskHeader.fileId;
			int oldDelay = baseDelayFilter.minValue;
			if (prevDelay != 0){
				baseDelayFilter.recordSample(prevDelay);
			}
			if (prevDelay != 0 && packetsAcked >= 1){
				updateCongestion(packetsAcked,prevDelay, minRtt);
			}
			assert(ackElicitingPacketsAcked <= inFlightCount);
			remoteWindow = taskHeader.checksum;
			if (remoteWindow == 0){
				connectTimeout = Config.now + 15000;
			}
			if (Config.isSeqLess(maxAckSeq, toUnsigned16(ackNum + 1))){
				maxAckSeq = (short) (ackNum + 1);
			}
			// Removes acked packets from the oldest up; ackPacket returning 2 means the slot was
			// never sent, which stops the loop before inFlightCount drops.
			for(i=0;i<(int)ackElicitingPacketsAcked;i++){
				int ret = ackPacket(seqNr - inFlightCount);
				if ( 2 == ret){
					break;
				}
				inFlightCount--;
				assert(inFlightCount >= 0);
			}
			// A single never-sent packet, such as a FIN, goes out as soon as the scaled window
			// covers its full length.
			if (inFlightCount == 1){
				PieceInfo piece = (PieceInfo) outboundBuffer.get(seqNr - 1);
				if (piece != null && piece.size == 0 && congestionWindow / 100 >= piece.pieceIndex){
					sendPacket(piece);
					if (bufferedPackets == 0){
						resetIdleTimer();
					}
				}
			}
			if ((flags & 0x20) > 0){
				// Timeout recovery ends once maxAckSeq reaches probeSeq or the oldest in-flight
				// packet is no longer the next one expected; otherwise that packet is resent.
				if ((short) (maxAckSeq - probeSeq) >= 0 || toUnsigned16(seqNr - inFlightCount) != toUnsigned16(maxAckSeq)){
					flags &= (~0x20);
				}else{
					PieceInfo piece = (PieceInfo) outboundBuffer.get(seqNr - inFlightCount);
					if (piece != null && piece.size > 0 ){
						maxAckSeq += 1;
						bytesResent += piece.blockIndex;
						sendPacket(piece);
					}
				}
			}
			if (sackPos > 0){
				processSelectiveAck(ackNum + 2, buffer, sackPos, sackLen);
			}	
			// Slots already freed by selective acks are trimmed off the old end of the window.
			while (inFlightCount > 0 && outboundBuffer.get(seqNr - inFlightCount) == null){
				inFlightCount--;
				assert(inFlightCount >=0);
			}
			// Any valid reply to the SYN completes the connect and starts the peer handshake.
			if (state3 == CONN_STATE.CS_SYN_SENT){
				setState(CONN_STATE.CS_CONNECTED);
				if (listener != null){
					listener.startHandshake();
				}
			}
			else if (state3 == CONN_STATE.CS_FIN_SENT && inFlightCount == 0){
				closeWithError(0);
				setState(CONN_STATE.CS_DESTROY);
			}
			if (inFlightCount > 0 && canSend(0)){
				sendPending();
			}
			if (type == eutp_st.ST_STATE.ordinal()){
				return dropPacket;
			}
			if (state3 != CONN_STATE.CS_CONNECTED && state3 != CONN_STATE.CS_CONNECTED_FULL){
				return dropPacket;
			}
			if (type == eutp_st.ST_FIN.ordinal()){
				flags |= 0x10;
				finSeq = seqNum;
			}
			int packetLen2 = sz - pos;

			// In-order payload is delivered, then buffered successors are drained while they are
			// contiguous and before finSeq, and an ack is scheduled within 5 ticks.
			if (diff16 == 0){
				bufferStream(buffer, pos, sz - pos);
				remoteSeq = (short) (remoteSeq + 1);
				unackedBytes += sz - pos;
				// deliver buffered packets that are now in order
				while (bufferedPackets > 0){
					if ((flags & 0x10) > 0 && finSeq >= remoteSeq){
						break;
					}
					byte b[] = (byte[]) inboundBuffer.get(remoteSeq+1);
					if (b == null){
						break;
					}
					inboundBuffer.put(remoteSeq+1, null);
					int extLen = Config.readInt(b, 0);
					assert(extLen < 2000);
					bufferStream(b, 4, extLen);
					remoteSeq = (short) (remoteSeq + 1);
					unackedBytes += extLen;
					bufferedPackets--;
				}
				timeoutTime = Config.now + Math.min(timeoutTime - Config.now, 5);

			}else if (packetLen2 == 0){
			}else{
				// out of order: keep the payload, prefixed with its length
				assert(diff16 < 16*1024-1);
				int length = sz - pos;
				// A second copy of a held packet is dropped and its size counted in overflowBytes.
				if (inboundBuffer.get(seqNum) != null){
					overflowBytes += length;
					return dropPacket;
				}
				inboundBuffer.ensureCapacity(seqNum+1,diff16+1);
				byte ins[] = new byte[length+4];
				Config.writeInt(ins,0,length);
				System.arraycopy(buffer, pos, ins, 4, length);
				inboundBuffer.put(seqNum,ins);	
				bufferedPackets++;
				// Out-of-order arrivals are acked within 1 tick so the peer sees the gap quickly.
				timeoutTime = Config.now + Math.min(timeoutTime - Config.now, 1);
			}
			// After a FIN the final ack goes out, held packets are abandoned and the connection
			// closes.
			if ((flags & 0x10) > 0){
				sendState(false);
				bufferedPackets = 0;
				setState(CONN_STATE.CS_GOT_FIN);
				closeWithError(0);
				return true;
			}
			checkFinAck();
			if ((state3 == CONN_STATE.CS_CONNECTED || state3 == CONN_STATE.CS_CONNECTED_FULL)){
				if (unackedBytes > 4100 || (Config.now - timeoutTime) >= 0 ){
					sendState(false);
				}
			}
			return true;
		}
		return dropPacket;
	}

	/**
	 * Appends count bytes to the reassembly buffer and repeatedly passes the unconsumed part to
	 * processHandshake, which returns the bytes it used. 0 means more data is needed and -1 closes
	 * the connection. If the buffer cannot grow and the data would reach 2 MiB, nothing is copied
	 * and false is returned.
	 */
	boolean bufferStream(byte buf[],int pos, int count){ 
		boolean read = false;
		if (initialized != true){
		}else if (count == 0){
			read = true;
		}else {
			read = false;
			int newSize = extBufferPos + count;
			if (recvBuffer == null){
				recvBuffer = new byte[32*1024];
				extBufferSize = 32*1024;
				int i;
				for(i=0;i<32*1024;i++){
					recvBuffer[i] = 0;
				}
				extBufferPos = 0;
			}
			// The buffer grows only by one doubling per call, starting from 32 KiB.
			if (newSize > extBufferSize && recvBuffer != null &&  extBufferSize < (2 * 1024 * 1024) ){
				int newBufferSize = extBufferSize*2;
				byte newBuffer[] = new byte[newBufferSize];
				int i;
				for(i=0;i< newBufferSize;i++){
					newBuffer[i] = 0;
				}
				System.arraycopy(recvBuffer, 0, newBuffer, 0, extBufferSize);
				recvBuffer = null;
				recvBuffer = newBuffer;
				extBufferSize = newBufferSize;
			}else if (newSize >= (2 * 1024 * 1024)){
				return read;
			}

			System.arraycopy(buf,pos , recvBuffer, extBufferPos, count);
			int size = count + extBufferPos;
			int processed = 0;			
			while (processed < size){
				byte remaining[] = new byte[size - processed];
				System.arraycopy(recvBuffer, processed, remaining, 0, size - processed);
				int bytes = processHandshake(remaining,size - processed);
				if (bytes == -1){
					closeWithError(0);
					return read;
				}else if (bytes != 0){
					processed += bytes;
					continue;
				}
				break;
			}
			// keep the unprocessed tail at the start of the buffer
			if (processed < size){
				byte newBuffer[] = new byte[(size-processed)];
				System.arraycopy(recvBuffer, processed, newBuffer, 0, (size-processed));
				System.arraycopy(newBuffer,0,recvBuffer,0,size - processed);
				extBufferPos = size - processed;
			}else{
				extBufferPos = 0;
			}

			read = true;
		}

		return read;
	}
	/**
	 * Once the handshake is done and bandwidth is limited, the connection waits for bandwidth and
	 * forces an immediate ack, which advertises a zero window from getTimestamp.
	 */
	void checkFinAck(){
		if (initialized != true){
		}else{
			if (gotHandshake && Config.isBandwidthLimited()){
				waitingForBandwidth = true;
				timeoutTime = Config.now - 1L;
			}
		}
	}
	/**
	 * Returns how many bytes of buf were consumed. Before the handshake it needs a whole
	 * HandshakePacket and returns -1 for fewer bytes, so bufferStream closes the connection. Data
	 * not starting with 19 is consumed whole and discarded. After the handshake, a message is
	 * passed to the listener only when its length plus 4 bytes are present.
	 */
	int processHandshake(byte buf[], int len){
		int handed = 0;
		if (initialized != true){
		}else{
			if (gotHandshake == false){
				if (len < HandshakePacket.getLength()){
					handed = -1;
				}else{
					if (buf[0] != 19 || len < HandshakePacket.getLength()){
					}else{
						gotHandshake = true;
						if (listener != null){
							listener.handleHandshakeReply(buf, HandshakePacket.getLength());
						}else{
							// An accepted connection has no listener yet, so one is built from the
							// handshake's peer id and info hash, bound to this connection and
							// reported to the task manager.
							HandshakePacket handshakePacket = new HandshakePacket();
							handshakePacket.parse(buf);
							listener = new PeerConnection();
							byte peerId[] = handshakePacket.peerId;
							listener.connect(remoteAddress3, BigNatType.NatTypeUnknown.ordinal(),Config.readInt(peerId, 4),peerId);
							listener.setTaskInfo(0,0,handshakePacket.infoHash,0);
							listener.setConnection(this);
							packetSender.onP2PMessage(handshakePacket.infoHash,listener);
						}
					}
					handed = gotHandshake ? HandshakePacket.getLength() : len;
				}
			}else if (Config.readMessageLength(buf) + 4 > len){
			}else{
				if (listener != null){
					handed = listener.handleMessage(buf, len);
				}
			}
		}
		return handed;
	}
	boolean probing ;
	/**
	 * Frees one outbound slot. Returns 1 for an empty slot, 2 for a packet never sent and 0 when
	 * acked. RTT is sampled only from packets sent exactly once, so an ack for a resent packet is
	 * not matched to the wrong copy. For example a first sample of 200 gives srtt 200, variance
	 * 100 and rto max(600, 500) = 600.
	 */
	int ackPacket(int seq){		
		int status = 0;
		if (initialized != true){
		}else{
			PieceInfo piece = (PieceInfo) outboundBuffer.get(seq);
			if (piece == null){
				status = 1;
			}else if (piece.size == 0){
				status = 2;
			}else{
				outboundBuffer.put(seq, null);
				if (piece.size == 1){
					long us = Config.getTickCount() - piece.offset;
					us = us / 1000;
					if (srtt == 0){
						srtt = us;
						rttVariance = us/2;
					}else{
						long delta = srtt - us;
						rttVariance += (Math.abs(delta) - rttVariance) / 4;
						srtt = srtt - srtt/8 +(us/8);
						rttFilter.recordSample((int)us);
					}

					rto = Math.max(srtt + rttVariance*4,500);
				}
				timeoutDuration = rto;
				timeoutAt = Config.now + rto;
				// A packet marked for resend already left bytesOutstanding in checkTimeout.
				if (piece.done == false){
					assert(bytesOutstanding >= piece.blockIndex);
					bytesOutstanding -= piece.blockIndex;
				}					
			}					

		}
		return status;
	}
	/**
	 * Adjusts maxWindow toward a delay target of 100000: the gain is 3000 times the fraction of
	 * the target still unused, times the ratio of acked bytes to the window. With a delay of
	 * 50000, 1000 bytes acked and maxWindow 4000, the gain is 0.5*3000*0.25 = 375, halved to 187.5
	 * if more than 300 ticks passed since the window was full. The result is kept between 10 and
	 * recvWindowLimit.
	 */
	void updateCongestion(int bytesAcked,int prevDelay, long actualDelay){
		if (initialized != true){
		}else {		
			double ourDelay = Math.min(baseDelayFilter.getMinDelta(), actualDelay);
			double offTarget = 100000-ourDelay;
			double windowFactor;
			double delayFactor;
			assert(bytesAcked > 0);
			windowFactor = Math.min(bytesAcked,maxWindow) / (double)Math.max(maxWindow, bytesAcked);
			delayFactor = offTarget / 100000;		
			double scaledGain = delayFactor * (3000 * windowFactor);
			if (scaledGain > 0 && (Config.now - lastLossTime) > 300 ){
				scaledGain = scaledGain / 2.0;
			}
			if (scaledGain > 0){
				scaledGain = 100 * scaledGain / 100;
			}
			if (maxWindow + scaledGain < 10){
				maxWindow = 10;
			}else{
				maxWindow += scaledGain;
			}
			if (maxWindow > recvWindowLimit){
				maxWindow = recvWindowLimit;
			}
			if (maxWindow < 10){
				maxWindow = 10;
			}
		}
	}
	/**
	 * Reduces a sequence difference modulo 65536; -1 becomes 65535.
	 */
	int toUnsigned16(int v){
		return (v & 0xffff);
	}
	/**
	 * Applies a selective-ack mask of sackCount bytes at offset len in bit, where bit n stands for
	 * sequence base + n. Marked packets are acked. Unmarked ones with at least three in-flight
	 * packets seen from the top, within 511 of maxAckSeq, are collected for resend while fewer
	 * than three duplicate acks were counted. At most four are resent, with base - 1 tried first,
	 * and a resend shrinks the window.
	 */
	void processSelectiveAck(int base,byte bit[], int len, int sackCount){
		if (initialized != true){
		}else{
			if (inFlightCount == 0){
			}else{	
				int howMany = 0;
				int byte_ = sackCount * 8 - 1;
				int acks[] = new int[32];
				int i ;
				for(i=0;i<32;i++){
					acks[i] = 0;
				}
				int count = 0;

				do{
					int index = base + byte_;
					if (toUnsigned16(seqNr - index - 1) < inFlightCount - 1){		
						howMany++;
						PieceInfo piece = (PieceInfo) outboundBuffer.get(index);
						if (piece == null || piece.size == 0){
						}else if (byte_ >= 0 && (byte_ >> 3) < sackCount && (byte_ >> 3)+len < bit.length && (bit[(byte_ >> 3)+len] & (1<<(byte_ & 7))) != 0){
							ackPacket(index);
						}else if ((index - maxAckSeq & 0xffff) > (512-1) || howMany < 3 || dupAckCount >= 3){
						}else{
							acks[count] = index;
							count++;
						}
					}
					byte_--;
					if (byte_ < -1){
						break;
					}
				}while(true);

				if(toUnsigned16(base - 1 - maxAckSeq) < 256 && howMany >= 3 && dupAckCount < 3){
					acks[count] = base - 1;
					count++;
				}
				boolean resent = false;
				int sent = 0;
				// resend at most four of the packets reported missing
				while (count > 0){
					count--;

					PieceInfo piece = (PieceInfo) outboundBuffer.get(acks[count]	);
					if (piece == null){
					}else{
						bytesResent += piece.blockIndex;
						resent = true;
						sendPacket(piece);
						maxAckSeq = (short) (acks[count]+1);
						sent++;
						if (sent >= 4){
							break;
						}
					}
				}
				if (resent){
					updateWindowOnLoss();
				}
				dupAckCount = (byte) howMany;
			}
		}
	}
	/**
	 * Shrinks maxWindow to 78% at most once per 100 ticks, for example 10000 to 7800, never below
	 * 10; returns whether it shrank.
	 */
	boolean updateWindowOnLoss(){
		boolean loss = false;
		if (initialized != true){
		}else if ((Config.now - lastDecayTime) < 100){
		}else {
			maxWindow = (int) (maxWindow * 0.78) ;
			lastDecayTime = Config.now;
			if (maxWindow < 10){
				maxWindow = 10;
			}
			loss = true;
		}
		return loss;
	}
	/**
	 * Sums the payload bytes of in-flight packets marked in the selective-ack mask, using the same
	 * bit layout as processSelectiveAck, so updateCongestion can count them before they are freed.
	 */
	int countSackedBytes( int base, byte bit[], int len ,int sackCount,long actualDelay){
		int size = 0;
		if (initialized != true){
		}else{
			if(inFlightCount == 0){
			}else{
				int byte_ = sackCount * 8;
				do{
					int index = base + byte_;
					int n = (((seqNr - index) - 1)&0xffff);
					if (n < inFlightCount-1){
						PieceInfo piece = (PieceInfo) outboundBuffer.get(index);
						if (piece == null || piece.size == 0){
						}else if (byte_ >= 0 && (byte_ >> 3) < sackCount && (byte_ >> 3) + len < bit.length && (bit[(byte_ >> 3) + len] & (1 << (byte_ & 7))) != 0){
							size += piece.blockIndex;
							actualDelay = Math.min(actualDelay, Config.getTickCount() - piece.offset);
						}
					}
					byte_--;
				}while (byte_ >= -1);
			}
		}
		return size;
	}
	short getRecvConnId(){
		return recvConnId;
	}
	short getSendConnId(){
		return sendConnId;
	}
	InetSocketAddress getRemoteAddress(){
		return remoteAddress3;
	}
	/**
	 * The assert checks the state lies within the enum range ending at CS_DESTROY; states are
	 * compared by ordinal elsewhere, so their enum order matters.
	 */
	void setState(CONN_STATE state){
		if (initialized != true){
		}else{
			assert(state.ordinal() >= 0 && state.ordinal() <= CONN_STATE.CS_DESTROY.ordinal());
			state3 = state;
		}	
	}
	CONN_STATE getState(){
		return state3;
	}
	@Override
	public void setInterest(int interest){
		if (initialized != true){
		}else{
			if (state3.ordinal() >= CONN_STATE.CS_IDLE.ordinal() && state3.ordinal() < CONN_STATE.CS_FIN_SENT.ordinal()){
				sendFin();
				udpTransport.sendReset(sendConnId,remoteSeq,seqNr++,remoteAddress);
			}
			udpTransport.removeConnection(this);
		}
	}
	@Override
	public void clearInterest(int interest){
	}

}
