/*
 * Holds the state of one peer session in a download task and speaks its length-prefixed wire
 * protocol over a PeerTransport. The owner fills in address and task data through connect and
 * setTaskInfo. openConnection then creates a UtpConnection and resets the four timers before
 * dialing. Status moves from ePeerInit to ePeerNegotiating to ePeerRunning as handshakes are sent
 * and answered. Outgoing messages are framed here and handed to the transport, while handleMessage
 * parses incoming frames and forwards their content to the shared TaskManager, keyed by taskId and
 * cid.
 */
package com.qihoo.pdown.taskmgr;

import java.net.InetSocketAddress;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;
import com.qihoo.pdown.uitls.Timer;

public class PeerConnection {
	public InetSocketAddress remoteAddress;

	/**
	 * Fetched from Engine when the object is built; incoming events are forwarded to it together
	 * with taskId and cid.
	 */
	private TaskManager sender = Engine.getTaskMgr();

	public PeerTransport connection = null;
	public byte[] infoHash;

	public int taskId = 0;
	public int cid = 0;

	/**
	 * Always 20 bytes; setPeerId reads the digits at positions 4 to 7 into length.
	 */
	public byte[] peerId = new byte[20];
	ePeerStatus status = ePeerStatus.ePeerInit;

	/**
	 * Stored as a BigNatType ordinal, not the enum; connect overwrites it with the caller's value.
	 */
	public int natType = BigNatType.NatTypeOpen.ordinal();
	public boolean ready = false;
	public int remoteIp = 0;
	public int remotePort = 0;
	public int length = 0;

	/**
	 * Guards startHandshake so the handshake goes out once per opened connection; openConnection
	 * clears it.
	 */
	public boolean started = false;

	/**
	 * lastMsgId holds the id of the last frame received and sentMsgType that of the last frame
	 * sent; handshakes use 100 (5 * 20) in both.
	 */
	public int lastMsgId = -1;
	public int sentMsgType = -1;
	public long timestamp = 0;
	/**
	 * Sum of received block payload bytes; while it is zero, the next block starts dataBuffer.
	 */
	public long totalBytes = 0;

	public int disconnectReason = 0;
	public int lastReason = 0;

	public boolean active = false;

	public eP2pType p2pType = eP2pType.eP2pTypeTcp;

	/**
	 * The four timers are reset together in openConnection. requestBuffer starts when our
	 * handshake goes out, responseBuffer when the peer's handshake is handled, blockBuffer on a
	 * bitfield and dataBuffer on the first block.
	 */
	public Timer requestBuffer = new Timer();
	public Timer responseBuffer = new Timer();
	public Timer blockBuffer = new Timer();
	public Timer dataBuffer = new Timer();

	/**
	 * Pieces the peer reports having, replaced by each bitfield frame.
	 */
	public ProgressBitmap pieceMap = new ProgressBitmap();

	/**
	 * Only the first 20 bytes of peerId are copied, so it must hold at least 20. The length
	 * argument is assigned last, so it is the value kept.
	 */
	public boolean connect(InetSocketAddress remote, int type, int length,
			byte[] peerId) {
		remoteAddress = remote;
		natType = type;

		remotePort = remoteAddress.getPort();
		remoteIp = Config.ipToInt(remoteAddress.getAddress().getHostAddress());
		if (peerId != null) {
			System.arraycopy(peerId, 0, this.peerId, 0, 20);
			this.length = parseDecimal(this.peerId, 4, 7);
		}
		this.length = length;

		return true;
	}

	public boolean setTaskInfo(int taskId, int cid, byte[] infoHash,
			long infoHashOffset) {
		this.taskId = taskId;
		this.cid = cid;

		this.infoHash = new byte[20];
		System.arraycopy(infoHash, 0, this.infoHash, 0, 20);

		return true;
	}

	/**
	 * Closes with force=true and drops the transport; returns false when there was none, so a
	 * second call reports false.
	 */
	public boolean closeConnection() {
		boolean ret = true;

		if (connection != null) {
			connection.close(true);

			connection = null;
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean setConnection(PeerTransport conn) {
		connection = conn;
		return true;
	}

	/**
	 * id must hold at least 20 bytes. Example: bytes 4 to 7 being the characters 0,1,2,3 give
	 * length 123; any non-digit there gives 0.
	 */
	public boolean setPeerId(byte[] id) {
		System.arraycopy(id, 0, peerId, 0, 20);
		length = parseDecimal(peerId, 4, 7);
		return true;
	}

	public boolean getPeerId(byte[] id) {
		System.arraycopy(peerId, 0, id, 0, 20);
		return true;
	}

	/**
	 * Copies this.infoHash.length bytes, so setTaskInfo must have run and the target must be at
	 * least that long.
	 */
	public boolean getInfoHash(byte[] infoHash) {
		System.arraycopy(this.infoHash, 0, infoHash, 0, this.infoHash.length);
		return true;
	}

	public int getNatType() {
		return natType;
	}

	public int getLength() {
		return length;
	}

	public int getRemoteIp() {
		return remoteIp;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getCid() {
		return cid;
	}

	/**
	 * Creates a UtpConnection and marks the session as uTP only when none is set; an existing
	 * transport is reused. Timers and started are reset before dialing so a new session starts
	 * with fresh timings. Returns the transport's connect result.
	 */
	public boolean openConnection() {
		boolean ret = false;

		if (natType == BigNatType.NatTypeOpen.ordinal() && connection == null) {
			connection = new UtpConnection(this);
			p2pType = eP2pType.eP2pTypeUtp;
		} else if (connection == null) {
			connection = new UtpConnection(this);
			p2pType = eP2pType.eP2pTypeUtp;
		}

		if (connection != null) {
			started = false;

			requestBuffer.reset();
			dataBuffer.reset();
			responseBuffer.reset();
			blockBuffer.reset();

			ret = connection.connect(remoteAddress, false);
		}

		return ret;
	}

	/**
	 * Sends 68 bytes of a buffer sized by HandshakePacket.getLength(). Byte 0 is 19, bytes 1 to 13
	 * hold the 13-character protocol text, 14 to 27 stay zero, the info hash (expected to be 20
	 * bytes) starts at 28 and the local peer id fills 48 to 67. A successful send advances status
	 * one step: init to negotiating, or negotiating to running.
	 */
	public boolean sendHandshake(byte[] infoHash) {
		boolean ret = false;

		if (connection != null && infoHash != null) {
			String proto = "360P protocol";
			byte[] infohash = new byte[HandshakePacket.getLength()];

			infohash[0] = 19;
			for (int j = 0; j < proto.length(); j++) {
				infohash[j + 1] = (byte) proto.charAt(j);
			}

			for (int i = 0; i < infoHash.length; i++) {
				infohash[i + 28] = infoHash[i];
			}

			for (int i = 0; i < 20; ++i) {
				infohash[i + 28 + 20] = Config.localPeerId[i];
			}

			sentMsgType = 5 * 20;

			if (connection.send(infohash, 68)) {
				if (status == ePeerStatus.ePeerInit) {
					status = ePeerStatus.ePeerNegotiating;
				} else if (status == ePeerStatus.ePeerNegotiating) {
					status = ePeerStatus.ePeerRunning;
				}

				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Frame: size 21, id 9 and the 20-byte hash, 25 bytes in all. A hash of any other length sends
	 * nothing and returns false, with sentMsgType already set to 9.
	 */
	public boolean sendHash(byte[] infoHash) {
		boolean ret = false;

		if (connection != null) {
			sentMsgType = 9;

			if (infoHash != null && infoHash.length == 20) {
				byte[] infohash = new byte[21 + 4];
				Config.writeInt(infohash, 0, 21);
				infohash[4] = 9;
				System.arraycopy(infoHash, 0, infohash, 5, 20);
				ret = connection.send(infohash, 25);
			}
		}

		return ret;
	}

	/**
	 * The size field counts the id byte. Example: a 3-byte bitfield gives size 4 and an 8-byte
	 * frame.
	 */
	public boolean sendBitfield(byte[] bits, int length) {
		boolean ret = false;

		if (connection != null) {
			sentMsgType = 5;

			int len = length + 4 + 1;
			byte[] buf = new byte[len];
			Config.writeInt(buf, 0, length + 1);
			buf[4] = 5;
			System.arraycopy(bits, 0, buf, 5, length);

			ret = connection.send(buf, len);
		}

		return ret;
	}

	/**
	 * 17-byte frame: size 13, id 6, then piece index, block offset and block length as 4-byte ints
	 * at offsets 5, 9 and 13.
	 */
	public boolean sendRequest(int index, int start, int len) {
		boolean ret = false;
		if (connection != null) {
			sentMsgType = 6;

			byte[] buf = new byte[13 + 4];
			Config.writeInt(buf, 0, 13);
			buf[4] = 6;

			Config.writeInt(buf, 5, index);
			Config.writeInt(buf, 9, start);
			Config.writeInt(buf, 13, len);

			ret = connection.send(buf, buf.length);
		}

		return ret;
	}

	/**
	 * Same 17-byte shape as a request, with id 8. start goes to offset 5 and index to offset 9,
	 * the order handleMessage reads for id 8.
	 */
	public boolean sendCancel(int index, int start, int len) {
		boolean ret = false;
		if (connection != null) {
			sentMsgType = 8;

			byte[] buf = new byte[13 + 4];
			Config.writeInt(buf, 0, 13);
			buf[4] = 8;
			Config.writeInt(buf, 5, start);
			Config.writeInt(buf, 9, index);
			Config.writeInt(buf, 13, len);

			ret = connection.send(buf, buf.length);
		}

		return ret;
	}

	/**
	 * Requires connection to be set. Frame: size length + 1, id 10, then the first length bytes of
	 * extend.
	 */
	public boolean sendExtended(int length, byte[] extend) {
		boolean ret = false;
		sentMsgType = 10;

		byte[] hash = new byte[5 + length];
		Config.writeInt(hash, 0, length + 1);
		hash[4] = 10;
		System.arraycopy(extend, 0, hash, 5, length);

		ret = connection.send(hash, hash.length);

		return ret;
	}

	/**
	 * Five-byte frame with size 1, id 2 and no payload; sendUnchoke builds the same frame with id
	 * 1.
	 */
	public boolean sendInterested() {
		boolean ret = false;

		if (connection != null) {
			sentMsgType = 2;
			byte[] interested = new byte[5];
			Config.writeInt(interested, 0, 1);
			interested[4] = 2;
			ret = connection.send(interested, interested.length);
		}

		return ret;
	}

	public boolean sendUnchoke() {
		boolean ret = false;
		if (connection != null) {
			sentMsgType = 1;

			byte[] interested = new byte[5];
			Config.writeInt(interested, 0, 1);
			interested[4] = 1;

			ret = connection.send(interested, interested.length);
		}

		return ret;
	}

	// Message layout: 4-byte size, 1-byte message id, payload.
	// Returns the number of bytes consumed, or -1 on a malformed message.
	public int handleMessage(byte[] msg, int len) {
		// A keep-alive consumes only the four size bytes.
		int ret = 4;
		int size = Config.readInt(msg, 0);
		// msg[4] is read before any length check, so msg must hold at least five bytes even for a
		// keep-alive. The id is a signed byte.
		int msg_id = msg[4];
		int msg_len = len;

		if (msg_len == 4) {
			handleKeepAlive();
		} else {
			// Rejects a zero size or one that does not fit in the len bytes given. Example: len 17
			// with size 13 passes and returns 17; size 14 returns -1.
			if (size < 1 || size > msg_len - 4 || msg_len > msg.length)
				return -1;

			lastMsgId = msg_id;

			if (msg_id == 0) {
				if (size != 1)
					return -1;
				handleChoke();
			} else if (msg_id == 1) {
				if (size != 1)
					return -1;
				handleUnchoke();
			} else if (msg_id == 2) {
				if (size != 1)
					return -1;
				handleInterested();
			} else if (msg_id == 4) {
				if (size != 5)
					return -1;
				int index = Config.readInt(msg, 4 + 1);
				sendKeepAlive(index);
			} else if (msg_id == 5) {
				int len1 = size - 1;
				byte[] blocks = new byte[len1];
				System.arraycopy(msg, 4 + 1, blocks, 0, len1);
				sendBlock(blocks, len1);
			} else if (msg_id == 6) {
				return -1;
			} else if (msg_id == 7) {
				// Index and begin precede the block, so the block is size - 9 bytes. Example: size
				// 16393 gives a 16384-byte block.
				if (size < 9)
					return -1;
				int index = Config.readInt(msg, 4 + 1);
				int begin = Config.readInt(msg, 4 + 5);
				int len1 = size - 4 - 4 - 1;
				byte[] block = new byte[len1];
				System.arraycopy(msg, 4 + 1 + 4 + 4, block, 0, len1);
				sendPieceBlock(index, begin, len1, block);
			} else if (msg_id == 8) {
				if (size != 13)
					return -1;
				int begin = Config.readInt(msg, 4 + 1);
				int index = Config.readInt(msg, 4 + 5);
				int len1 = Config.readInt(msg, 4 + 9);
				sendSegment(begin, index, len1);
			} else if (msg_id == 9) {
				return -1;
			} else if (msg_id == 10) {
				byte[] buts = new byte[size - 1];
				System.arraycopy(msg, 4 + 1, buts, 0, size - 1);
				sendPayload(buts, size - 1);
			}

			// Ids not handled above, such as 3 or values over 10, are still consumed whole.
			ret = 4 + size;
		}

		return ret;
	}

	public boolean isConnected() {
		return status == ePeerStatus.ePeerRunning;
	}

	/** A bitfield from the peer is answered with interested. */
	public boolean onBitfield() {
		return sendInterested();
	}

	/** A request from the peer is served only on a running session. */
	public boolean sendBlock(int index, int begin, int length) {
		return status == ePeerStatus.ePeerRunning;
	}

	/**
	 * Only the first call after openConnection sends; later calls return false without sending.
	 */
	public boolean startHandshake() {
		boolean ret = false;
		if (!started) {
			started = true;
			requestBuffer.start();
			ret = sendHandshake(infoHash);
		}
		return ret;
	}

	/**
	 * In negotiating state our handshake already went out, so this reply completes the session and
	 * the bitfield follows. In init state the peer opened the exchange: timers restart and the
	 * peer's handshake is echoed with its info hash, which moves status to negotiating, then the
	 * bitfield is sent. Other states return false.
	 */
	public boolean handleHandshakeReply(byte[] buf, int len) {
		boolean ret = false;
		HandshakePacket header = new HandshakePacket();
		header.parse(buf);
		lastMsgId = 5 * 20;

		if (status == ePeerStatus.ePeerNegotiating) {
			responseBuffer.start();
			setPeerId(header.peerId);

			if (length >= 54 && length != 100 || length == 1) {
			}

			status = ePeerStatus.ePeerRunning;

			ret = sender.sendP2PBitfield(taskId, cid);
		} else if (status == ePeerStatus.ePeerInit) {
			requestBuffer.reset();
			dataBuffer.reset();
			responseBuffer.reset();
			blockBuffer.reset();

			requestBuffer.start();
			responseBuffer.start();

			setPeerId(header.peerId);
			sendHandshake(header.infoHash);

			ret = sender.sendP2PBitfield(taskId, cid);
		}

		return ret;
	}

	public boolean sendPayload(byte[] extend, int length) {
		boolean ret = false;

		ret = sender.onP2PMetaFile(taskId, cid, length, extend);

		return ret;
	}

	/**
	 * Handles a bitfield frame: the bits replace pieceMap and are passed on as have-data.
	 */
	public boolean sendBlock(byte[] blocks, int length) {
		boolean ret = false;
		blockBuffer.start();

		ProgressBitmap bitmap = new ProgressBitmap();
		bitmap.setBits(blocks, length);

		pieceMap.setBits(blocks, length);

		ret = sender.onP2PHaveData(taskId, cid, length, blocks);

		return ret;
	}

	/**
	 * Forwards a have for one piece index to the task manager; nothing is sent to the peer.
	 */
	public boolean sendKeepAlive(int index) {
		boolean ret = false;
		ret = sender.onP2PHave(taskId, cid, index);
		return ret;
	}

	/**
	 * The first block starts dataBuffer, and later blocks only add to totalBytes.
	 */
	public boolean sendPieceBlock(int index, int begin, int length, byte[] block) {

		if (totalBytes == 0) {
			dataBuffer.start();
		}

		totalBytes += length;
		boolean ret = sender.onP2PBlock(taskId, cid, (long) index,
				(long) begin, length, block);

		return ret;
	}

	/**
	 * Forwards a cancel from the peer, with arguments in frame order.
	 */
	public boolean sendSegment(int begin, int index, int len) {

		boolean ret = false;
		ret = sender.onP2PCancel(taskId, cid, begin, index, len);
		return ret;
	}

	public boolean handleInterested() {
		return sender.onP2PInterested(taskId, cid);
	}

	/**
	 * Choke, like keep-alive, is accepted without action and returns false.
	 */
	public boolean handleChoke() {
		return false;
	}

	public boolean handleUnchoke() {
		return sender.onP2PUnchoke(taskId, cid);
	}

	public boolean handleKeepAlive() {
		return false;
	}

	/**
	 * Stores the reason, logs it when debugging, marks the session stopped and reports the error
	 * to the task manager.
	 */
	public boolean disconnect(int reason, int apiReason) {
		this.disconnectReason = reason;
		this.lastReason = disconnectReason;
		if (Config.debug) {
			String message = "TaskID:[" + taskId + "]   Disconnect cid:" + cid
					+ " status:" + status + "  reason:" + reason
					+ " api_reason:" + apiReason;
			Logger.info(message);
		}
		status = ePeerStatus.ePeerStopped;
		return sender.onP2PError(taskId, cid, reason);
	}

	/**
	 * Reads the ASCII digits at positions s to e inclusive as one decimal number. Any non-digit
	 * there makes it return 0 rather than the digits read so far. Example: the characters 0,4,5,6
	 * give 456.
	 */
	public int parseDecimal(byte[] btBuffer, int s, int e) {
		int ret = 0;
		int temp = 0;
		for (int i = s; i <= e; ++i) {
			temp *= 10;
			if (57 < btBuffer[i] || btBuffer[i] < 48)
				return ret;
			temp += btBuffer[i] - 48;
		}
		ret = temp;
		return ret;
	}
}
