/*
 * Keeps a UDP session with a tracker server. It resolves the tracker host, logs in with a
 * generated 20-byte peer id, sends heartbeats, firewall keep-alives and resource queries, and
 * hands peer replies to the task manager. Outgoing packets arrive through read() from the network
 * manager: front-rank packets, and ordinary ones once logged in, go into sentQueue and are sent at
 * once, while other ordinary packets wait in sendQueue. Timer ticks and send completions call
 * handleSendMsg, which resends the head of sentQueue with backoff and drains sendQueue after
 * login. Replies are matched to sentQueue by the transaction id at byte offset 4 and dispatched by
 * the command id at offset 2.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;
import java.util.concurrent.LinkedBlockingDeque;
import com.qihoo.pdown.uitls.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Iterator;

/**
 * Overrides the ChannelHandler callbacks for DNS results (onResolved), socket readiness
 * (handleEvent), timer ticks (onTimeout), queued messages (read) and send completion (process).
 */
public class CTrackerAgent extends ChannelHandler
{
	public CTrackerAgent()
	{
		initialized = false;
	}

	@Override public void finalize()
	{
		clearQueues();
	}

	/**
	 * Must run before any other entry point, because nearly every method returns early while
	 * initialized is false. It returns true even when a collaborator was missing and initialized
	 * stayed false.
	 */
	public boolean start()
	{
		// Creates a fresh peer id before any login packet is built, because buildLoginPacket
		// copies Config.peerId.
		generateSessionKey();

		// Zeroing the cached tracker address makes the first DNS answer always count as a change
		// in onResolved, so the socket is created and the remote address is set.
		Config.trackerIp[0] = 0;
		Config.trackerIp[1] = 0;
		Config.trackerIp[2] = 0;
		Config.trackerIp[3] = 0;

		if(peerQueryService == null)
		{
			peerQueryService = Engine.getTaskMgr();
		}
		if(sender == null)
		{
			sender = Engine.getNetworkMgr();
		}
		// 登录服务
		if(loginAgent == null)
		{
			loginAgent = Engine.getTrackerAgent();
		}
		// udp包处理
		if(packetHandler == null)
		{
			packetHandler = Engine.getUtpMgr();
		}

		// Sets initialized only when all four collaborators exist, so a missing engine component
		// silently disables the whole agent.
		if(peerQueryService != null && sender != null && loginAgent != null && packetHandler != null)
		{
			initialized = true;
		}

		return true;
	}

	// 连接tracker，并登录
	public boolean init(String host, int port, int listen_port)
	{
		boolean ret = true;
		if(!initialized)
		{
			return false;
		}

		MY_TRACKER_PORT = listen_port;
		Config.listenPort = listen_port;
		if(Config.enabled)
		{
			// Queued at the front rank, so read() sends the login at once even though loggedIn is
			// still false.
			asyncLogin(true);
		}

		return ret;
	}

	/**
	 * Queues the login first, then starts resolving the tracker host with this object as the
	 * callback. Packets can only go out after onResolved has set remoteAddress and the socket
	 * exists.
	 */
	public boolean connect()
	{
		boolean ret = false;

		if(initialized)
		{
			init(Config.trackerHost, Config.trackerServerPort, Config.trackerPort);

			DnsResolver cp2PDNSCasher = new DnsResolver();
			cp2PDNSCasher.start2(2, 0, Config.trackerHost, this);

			ret = true;
		}

		return ret;
	}

	@Override public int onResolved(InetAddress[] addresses)
	{
		if(initialized)
		{
			if(Config.debugLog)
			{
				Logger.info("Tracker OnDns num:" + addresses.length);
			}

			// 异常处理
			if(closed  || (addresses.length <= 0))
			{
				return 0;
			}

			InetAddress addr = addresses[0];
			byte[] byteAddr = addr.getAddress();

			boolean sameIP = true;
			// Compares only the first four address bytes against the cached IPv4 address.
			// Re-resolving to the same address therefore changes nothing, and the socket and
			// remote address stay as they are.
			if(byteAddr[0] != Config.trackerIp[0] || byteAddr[1] != Config.trackerIp[1] || byteAddr[2] != Config.trackerIp[2] || byteAddr[3] != Config.trackerIp[3])
			{
				sameIP = false;
			}

			if(!sameIP)
			{
				// IP不一致，视为服务器变更
				// 保存服务器IP地址
				System.arraycopy(byteAddr, 0, Config.trackerIp, 0, 4);
				// Records the resolve time; queryResource re-resolves once this is more than 10
				// minutes old.
				Config.lastDnsTime = System.currentTimeMillis();
				hostAddress = addresses[0].getHostAddress();
				remoteAddress = new InetSocketAddress(addresses[0], Config.trackerServerPort);

				if(Config.debugLog)
				{
					Logger.info("Tracker OnDns :" + hostAddress);
				}

				localAddress = new InetSocketAddress(addr, Config.listenPort);

				// Asks the network manager for the UDP socket and then sends the head of sentQueue
				// at once, without the backoff check, so the queued login goes out as soon as the
				// tracker address is known.
				state = 1;

				sender.asyncCreateUDPTrackerSocket(this);

				handleSendMsg(false);
			}
		}

		return 0;
	}

	@Override public int handleEvent(int flags)
	{
		if(!initialized)
		{
			return 0;
		}

		if(closed)
		{
			return 0;
		}

		int dwRecvLen = 0;

		// Datagrams larger than this 2048-byte copy are cut to its length, so only their first
		// 2048 bytes are parsed.
		byte[] buffer = new byte[1024 * 2];
		InetSocketAddress remoteAddr = null;
		try
		{
			DatagramChannel datagramChannel = (DatagramChannel) channel;
			((Buffer) receiveBuffer).clear();
			// receive() on a non-blocking channel may return no datagram. The position then stays
			// at zero and the method returns 0 without parsing.
			remoteAddr = (InetSocketAddress) datagramChannel.receive(receiveBuffer);

			dwRecvLen = receiveBuffer.position();
			if(dwRecvLen <= 0)
			{
				return dwRecvLen;
			}

			((Buffer) receiveBuffer).flip();
			if(dwRecvLen > buffer.length)
			{
				dwRecvLen = buffer.length;
			}
			receiveBuffer.get(buffer, 0, dwRecvLen);
		}
		catch (Exception e)
		{
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));

			if(Config.debugLog)
			{
				Logger.warn("CHttpSocket Receive error:" + errors.toString());
			}
			// -2 marks a receive failure to the caller and skips parsing below.
			dwRecvLen = -2;
		}

		if(dwRecvLen > 0)
		{
			// Both header reads start at offset 0. A zero first int routes the datagram to the uTP
			// packet handler, and a declared length equal to the received length routes it to
			// tracker parsing. A datagram can meet both tests, and then both handlers see it.
			int total = Config.readShort(buffer, 0);
			int sessionId = Config.readInt(buffer, 0);
			if(sessionId == 0)
			{
				this.sendPacket(buffer, dwRecvLen, remoteAddr);
			}

			if(total == dwRecvLen)
			{
				processTrackerMsg(buffer, dwRecvLen, remoteAddr);
			}
		}

		return dwRecvLen;
	}

	/**
	 * Forwards a non-tracker datagram to the UTP manager; returns false while uninitialized.
	 */
	boolean sendPacket(byte[] data, int len, InetSocketAddress addr)
	{
		boolean ret = false;
		if(!initialized)
		{
			return ret;
		}

		ret = packetHandler.processPacket(data, len, addr);

		return ret;
	}

	public boolean login()
	{
		boolean ret = false;
		if(!initialized)
		{
			return false;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker Login:");
		}

		// Delegates to whatever agent Engine.getTrackerAgent returned at start().
		loginAgent.connect();
		ret = true;

		return ret;
	}

	/**
	 * Builds a login packet and hands it to the network manager's queue, which later calls read()
	 * with the chosen rank. FRONT sends even before login; COMM waits in sendQueue until loggedIn.
	 */
	public boolean asyncLogin(boolean bInsertFront)
	{
		boolean bRet = false;
		if(!initialized || !Config.enabled)
		{
			return bRet;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker AsyncLogin");
		}

		Packet packet = buildLoginPacket();
		assert (packet != null);

		if(bInsertFront)
		{
			sender.asyncUdpSendMsg(this, packet, _ePacketRank.PACKETRANK_FRONT.ordinal());
		}
		else
		{
			sender.asyncUdpSendMsg(this, packet, _ePacketRank.PACKETRANK_COMM.ordinal());
		}

		bRet = true;

		return bRet;
	}

	public boolean queryResource(int taskId, byte[] resHash)
	{
		boolean bRet = false;
		if(!initialized)
		{
			return (bRet);
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker QueryResource :" + Config.toHex(resHash));
		}

		// 重新获取IP地址
		if(remoteAddress != null)
		{
			long current_ticks = System.currentTimeMillis();
			// Re-resolves when the last DNS time is more than 10 minutes old, or lies in the
			// future after a clock change. The query itself still goes to the current address.
			if(Config.lastDnsTime > current_ticks || current_ticks - Config.lastDnsTime > 10 * 60 * 1000)
			{
				DnsResolver cp2PDNSCasher = new DnsResolver();
				cp2PDNSCasher.start2(2, 0, Config.trackerHost, this);
			}
		}

		// Transaction ids are the running byte count of built packets, not a counter. After a
		// 56-byte query, for example, the next packet uses an id 56 higher.
		int transaction_id = (int) sequence;
		// The total is 56 bytes: 8 bytes of header, then the peer id and hash, then 8 bytes of
		// flags and zero. The puts fill it exactly when peer id and resHash total 40 bytes; more
		// bytes than that throw BufferOverflowException.
		int packetsize = 4 + 4 + 20 + 4 + 4 + 4 + 4 + 4 + 4 + 4;
		ByteBuffer buffer = ByteBuffer.allocate(packetsize);

		buffer.putShort((short) packetsize);
		buffer.putShort((short) CMD_ID_FILE_QUERY);
		buffer.putInt(transaction_id);
		buffer.put(Config.peerId);
		buffer.put(resHash);
		buffer.put((byte) 0);
		buffer.put((byte) 0);
		buffer.put((byte) 1);
		buffer.put((byte) 0);
		buffer.putInt(0);

		sequence += packetsize;

		// 封包
		Packet packet = new Packet();
		packet.data = buffer.array();
		packet.length = packetsize;
		// The task id rides in type so that onTrackerGetPeer can route the reply back to the task
		// that asked.
		packet.type = taskId;
		sender.asyncUdpSendMsg(this, packet, _ePacketRank.PACKETRANK_FRONT.ordinal());

		bRet = true;

		return bRet;
	}

	/**
	 * Sends one datagram to any address, bypassing the queues and remoteAddress. A failure only
	 * sets Config.sendFailed, and the result is always 0.
	 */
	public int sendTrackerData(byte[] data, int len, InetSocketAddress addr)
	{
		if(!initialized)
		{
			return 0;
		}

		ByteBuffer buffer = ByteBuffer.allocate(len);
		buffer.put(data, 0, len);

		DatagramChannel datagramChannel = (DatagramChannel) channel;
		try
		{
			((Buffer) buffer).flip();
			datagramChannel.send(buffer, addr);
		}
		catch(Exception e)
		{
			if(Config.debugLog)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("p2pClient SendTrackerData exception!" + errors.toString());
			}

			Config.sendFailed = true;
		}

		return 0;
	}

	/**
	 * m_result is the tick time. The heartbeat and keep-alive checks compare against it, while the
	 * relogin check uses Config.now().
	 */
	@Override public int onTimeout(long m_result)
	{
		if(!initialized)
		{
			return 0;
		}

		boolean bNeedCheckSendMsg = true;

		// Refreshes heartbeatEnabled first, so every later step in this tick sees the current
		// 10-minute rule.
		updateHeartbeatState();

		// 发送队列中的数据
		handleSendMsg(bNeedCheckSendMsg);

		// 连续几次异常，重新获取IP
		if(Config.now() > lastLoginTime + TIMEOUT_TRACKER_RELOGIN && lastLoginTime != 0)
		{
			// 解析Tracker域名，获取新的IP地址
			if(m_reloginErrTimes == 0)
			{
				DnsResolver cp2PDNSCasher = new DnsResolver();
				cp2PDNSCasher.start2(2, 0, Config.trackerHost, this);
			}
			// 重新登录
			m_reloginTimes++;
			loggedIn = false;
			lastLoginTime = Config.now();
			reLogin();
		}

		// 发送心跳
		if((m_result >= (lastHeartbeatTime + TIMEOUT_TRACKER_HEARTBEAT)) && lastHeartbeatTime != 0)
		{
			sendHeartbeat();
			lastHeartbeatTime = m_result;
		}

		// PING防火墙
		if((m_result >= (lastKeepAliveTime + TIMEOUT_TRACKER_KEEPALIVE)) && lastKeepAliveTime != 0)
		{
			keepFireWallLive();
			lastKeepAliveTime = m_result;
		}

		return 0;
	}

	public void keepFireWallLive()
	{
		if(!initialized || !Config.enabled)
		{
			return;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker KeepFireWallLive");
		}

		// 不允许重连了
		if(!heartbeatEnabled || !loggedIn)
		{
			return;
		}

		// An 8-byte packet: length, command 0x0330 and transaction id. It is not queued and does
		// not advance sequence, so a reply has no sentQueue entry to match.
		int fieldnum = 2;
		int length = 2 * fieldnum + 4;

		int transaction_id = (int) sequence;

		ByteBuffer buffer = ByteBuffer.allocate(length);
		buffer.putShort((short) length);
		buffer.putShort((short) 0x0330);
		buffer.putInt(transaction_id);

		sendDatagram(buffer);
	}

	public boolean processTrackerMsg(byte[] buffer, int dwRecvLen, InetSocketAddress remoteAddr)
	{
		boolean ret = false;
		if(!initialized)
		{
			return ret;
		}

		// Eight bytes cover the length, command and transaction id fields read below; shorter
		// datagrams are dropped.
		int minimum_packet_size = 2 * 2 + 4;
		if(dwRecvLen < minimum_packet_size)
		{
			return ret;
		}

		// 查询队列，找到对应的请求
		int transaction_id = Config.readInt(buffer, 4);
		int type = -1;
		// Per-reply statistics are reset first so that an unmatched reply leaves them at zero and
		// type at -1.
		peerRoundTrip = 0;
		transmitNum = 0;
		tryDelay = 0;
		Iterator<Packet> iterator = sentQueue.iterator();
		while(iterator.hasNext())
		{
			Packet packet = iterator.next();
			int trackerTransactionId = Config.readInt(packet.data, 4);
			if(transaction_id != trackerTransactionId)
			{
				continue;
			}

			type = packet.type;
			transmitNum = packet.retryCount;

			// Round trip is measured from the last resend and delay from creation. Any matched
			// reply also counts as tracker liveness, which holds off relogin and keep-alive.
			peerRoundTrip = Config.now() - packet.sentTime;
			tryDelay = Config.now() - packet.createTime;

			lastLoginTime = Config.now();
			lastKeepAliveTime = lastLoginTime;

			if(Config.debugLog)
			{
				Logger.info("Tracker ProcessTrackerMsg remove sequence:" + trackerTransactionId);
			}

			// Only the first match is removed, so a duplicate reply finds nothing and still
			// dispatches with type -1.
			iterator.remove();
			break;
		}

		int cmdid = Config.readShort(buffer, 2);

		if(cmdid == CMD_ID_ACCOUNT_LOGIN)
		{
			onTrackerLogin(buffer, dwRecvLen);
		}
		else if(cmdid == CMD_ID_ACCOUNT_HEARTBEAT)
		{
			onTrackerHeart(buffer, dwRecvLen);
		}
		else if(cmdid == CMD_ID_NEW_ACCOUNT_STUNT_NITIFY)
		{
			onTrackerStuntNotify(buffer, dwRecvLen, remoteAddr);
		}
		else if(cmdid == CMD_ID_NEW_FILE_RES_MESSAGE_A)
		{
			onTrackerMessageA(type, buffer, dwRecvLen);
		}
		else if(cmdid == CMD_ID_NEW_FILE_RES_MESSAGE_B)
		{
			onTrackerMessageB(type, buffer, dwRecvLen);
		}
		else if(cmdid == CMD_ID_FILE_QUERY)
		{
			onTrackerGetPeer(type, buffer, dwRecvLen, remoteAddr);
		}
		else if(cmdid == CMD_ID_ACCOUNT_STUNT)
		{
			onTrackerStunt(buffer, dwRecvLen);
		}

		return true;
	}

	/**
	 * Called by the network manager for packets queued with asyncUdpSendMsg; pri is the
	 * _ePacketRank ordinal. A second ByteBuffer copy is sent, so packet.data itself is never
	 * flipped.
	 */
	@Override public void read(Object message, int flags, int pri)
	{
		if(!initialized)
		{
			return;
		}

		Packet packet = (Packet) message;

		_ePacketRank ePacketRank = _ePacketRank.values()[pri];

		ByteBuffer buffer = ByteBuffer.allocate(packet.length);
		buffer.put(packet.data, 0, packet.length);

		switch(ePacketRank)
		{
		case PACKETRANK_FRONT:
		{
			try
			{
				// put() blocks while sentQueue holds 128 packets. The packet is tracked even when
				// no channel exists yet, so handleSendMsg sends it once the socket appears.
				sentQueue.put(packet);
			}
			catch(InterruptedException e)
			{
				if(Config.debugLog)
				{
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("CTrackerAgent m_BufferSended.put InterruptedException:" + errors.toString());
				}
			}

			packet.sentTime = Config.now();

			if(channel != null)
			{
				sendDatagram(buffer);
				if(Config.debugLog)
				{
					Logger.info("[Tracker] 重复次数: " + 0 + "时间间隔: " + 0);
				}
				packet.retryCount++;
			}
		}
		break;

		case PACKETRANK_COMM:
		{
			// sentTime is set before either branch. A packet parked in sendQueue keeps this stamp
			// until handleSendMsg sends it.
			packet.sentTime = Config.now();

			// 已登录，直接发送
			if(loggedIn)
			{
				if(Config.debugLog)
				{
					Logger.info("[Tracker] 重复次数: " + 0 + "时间间隔: " + 0);
				}
				packet.retryCount++;

				try
				{
					sentQueue.put(packet);
				}
				catch(InterruptedException e)
				{
					if(Config.debugLog)
					{
						StringWriter errors = new StringWriter();
						e.printStackTrace(new PrintWriter(errors));
						Logger.error("CTrackerAgent m_BufferSended.put InterruptedException:" + errors.toString());
					}
				}

				sendDatagram(buffer);
			}
			else
			// 等待登录
			{
				try
				{
					// Parked until loggedIn turns true; handleSendMsg drops it after 15 minutes if
					// login never succeeds.
					sendQueue.put(packet);
				}
				catch(InterruptedException e)
				{
					if(Config.debugLog)
					{
						StringWriter errors = new StringWriter();
						e.printStackTrace(new PrintWriter(errors));
						Logger.error("CTrackerAgent m_BufferSend.put InterruptedException:" + errors.toString());
					}
				}
			}
		}
		break;

		case PACKETRANK_DISCONNECT_PEER:
		case PACKETRANK_CLOSE:
		case PACKETRANK_ASYNPROXYCLOSE:
		default:
		{
			assert (false);
		}
		break;
		}
	}

	@Override public int process(int result)
	{
		if(!initialized)
		{
			return 0;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnSend:");
		}

		// Only a zero result triggers another send pass; failures wait for the next timer tick.
		if(result == 0) // 发送服务器成功
		{
			boolean bNeedCheckSendMsg = true;

			handleSendMsg(bNeedCheckSendMsg);
		}

		return 0;
	}

	@Override public void setInterest(int pri)
	{
		if(!initialized)
		{
			return;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnClose:");
		}
	}

	public void sendHeartbeat()
	{
		if(!initialized || !Config.enabled)
		{
			return;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker Heart:");
		}

		// 不允许重连
		if(!heartbeatEnabled)
		{
			return;
		}

		// 已经发过心跳包了 不发了
		if(sentQueue.size() > 0)
		{
			// Skips the heartbeat while a heartbeat or login is still awaiting its reply at the
			// head of sentQueue, so at most one such packet is in flight.
			int cmd_id = Config.readShort(sentQueue.getFirst().data, 2);
			if(cmd_id == CMD_ID_HEARTBEAT_REQUEST || cmd_id == CMD_ID_ACCOUNT_LOGIN)
			{
				return;
			}
		}

		int transaction_id = (int) sequence;

		// 36 bytes: length, command, transaction id, peer id and four zero shorts.
		int packetsize = 2 + 2 + 4 + 20 + 2 + 2 + 2 + 2;
		ByteBuffer buffer = ByteBuffer.allocate(packetsize);
		buffer.putShort((short) packetsize);
		buffer.putShort((short) CMD_ID_HEARTBEAT_REQUEST);
		buffer.putInt(transaction_id);
		buffer.put(Config.peerId);
		buffer.putShort((short) 0);
		buffer.putShort((short) 0);
		buffer.putShort((short) 0);
		buffer.putShort((short) 0);

		sequence += packetsize;

		// 封包
		Packet packet = new Packet();
		packet.data = buffer.array();
		packet.length = packetsize;
		packet.type = 0;
		packet.sentTime = Config.now();
		// Starting at 1 makes handleSendMsg wait 2 s before the first resend, because this send
		// already counts.
		packet.retryCount = 1;

		// 放到队列头部
		sentQueue.addFirst(packet);

		sendDatagram(buffer);
	}

	/**
	 * Flips the buffer, so callers must leave the position just after the written data. It returns
	 * true even when remoteAddress is still null or the send throws; false means only
	 * uninitialized or no channel.
	 */
	boolean sendDatagram(ByteBuffer buffer)
	{
		boolean bRet = false;
		if(!initialized)
		{
			return bRet;
		}

		DatagramChannel datagramChannel = (DatagramChannel) channel;
		if(datagramChannel == null)
		{
			return bRet;
		}

		try
		{
			((Buffer) buffer).flip();
			if(remoteAddress != null)
			{
				datagramChannel.send(buffer, remoteAddress);
			}
		}
		catch(Exception e)
		{
			if(Config.debugLog)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("Tracker SendTrackerData exception!" + errors.toString());
			}
		}

		bRet = true;

		return bRet;
	}

	/**
	 * Handles only the head of each queue per call. With bNeedCheckSendMsg true, the head of
	 * sentQueue is resent on a backoff schedule; with false, it is resent at once without counting
	 * a retry.
	 */
	public void handleSendMsg(boolean bNeedCheckSendMsg)
	{
		if(!initialized)
		{
			return;
		}

		// 没有主动关闭
		if(channel == null)
		{
			return;
		}

		// 检查是否有数据要发送
		if(sentQueue.size() > 0)
		{
			Iterator<Packet> iterator = sentQueue.iterator();
			if(iterator.hasNext())
			{
				Packet packet = iterator.next();

				ByteBuffer buffer = ByteBuffer.allocate(packet.length);
				buffer.put(packet.data, 0, packet.length);

				// 判断是否到重发时间了
				if(bNeedCheckSendMsg)
				{
					// 定义发包时间间隔
					// TargetT = 2^(TryTimes)*1000
					// X = MIN(6， TryTime++)
					long timerInterval = 0;
					// A retry count of 0 gives interval 0, so a freshly queued relogin packet is
					// resent on the next pass.
					if(packet.retryCount > 0)
					{
						int tempRange = packet.retryCount > 6 ? 6 : packet.retryCount;
						// Interval = 2^min(retryCount, 6) seconds. Retry count 1 waits 2 s, 2
						// waits 4 s, 3 waits 8 s; 2^6 s already equals the 64 s cap.
						timerInterval = (long) Math.pow(2, tempRange) * 1000;
						// >=64s时，每隔64s尝试登录一次
						if(timerInterval >= 64000)
						{
							timerInterval = 64000;
						}
					}

					// 判断发送时间
					if((Config.now() - packet.sentTime) >= timerInterval)
					{
						if(Config.debugLog)
						{
							Logger.info("[Tracker] 重复次数: " + packet.retryCount + " 时间间隔: " + timerInterval);
						}

						packet.sentTime = Config.now();
						packet.retryCount++;

						sendDatagram(buffer);
					}

					// Checked after the possible resend, so the head is dropped the moment its
					// count reaches 5. From count 1, that is after resends at 2, 4, 8 and 16 s,
					// whether or not a reply came.
					if(packet.retryCount >= 5)
					{
						// 最大尝试次数 移除
						iterator.remove();
					}
				}
				else
				{
					if(Config.debugLog)
					{
						Logger.info("[Tracker] 重复次数: " + packet.retryCount + " 时间间隔: " + 0);
					}

					sendDatagram(buffer);

					packet.sentTime = Config.now();
				}
			}
		}

		// 登录完成后，发送等待队列中的数据
		if(loggedIn)
		{
			// Moves one parked packet per call into sentQueue after sending it, so a backlog
			// drains one packet per timer tick or send completion.
			if(sendQueue.size() > 0)
			{
				Iterator<Packet> iterator = sendQueue.iterator();
				if(iterator.hasNext())
				{
					Packet packet = iterator.next();

					ByteBuffer buffer = ByteBuffer.allocate(packet.length);
					buffer.put(packet.data, 0, packet.length);

					if(Config.debugLog)
					{
						Logger.info("[Tracker] 重复次数: " + packet.retryCount + " 时间间隔: " + 0);
					}

					sendDatagram(buffer);

					packet.sentTime = Config.now();
					packet.retryCount++;

					try
					{
						sentQueue.put(packet);
					}
					catch(InterruptedException e)
					{
						if(Config.debugLog)
						{
							StringWriter errors = new StringWriter();
							e.printStackTrace(new PrintWriter(errors));
							Logger.error("CTrackerAgent m_BufferSended.put InterruptedException:" + errors.toString());
						}
					}

					iterator.remove();
				}
			}
		}
		// 没有登录,移除消息
		else
		{
			// 移除等待队列中的超时包
			if(sendQueue.size() > 0)
			{
				Iterator<Packet> iterator = sendQueue.iterator();
				if(iterator.hasNext())
				{
					Packet packet = iterator.next();
					// Unsent packets older than TIMEOUT_PACKET_KEEPALIVE (15 minutes) are
					// discarded while logged out, one per call.
					if(Config.now() - packet.createTime >= TIMEOUT_PACKET_KEEPALIVE)
					{
						iterator.remove();
					}
				}
			}

			// 移除发送队列中的超时包
			if(sentQueue.size() >= 2)
			{
				Iterator<Packet> iterator = sentQueue.iterator();

				// 跳过第一个包
				iterator.next();

				if(iterator.hasNext())
				{
					Packet packet = iterator.next();
					if(Config.now() - packet.createTime >= TIMEOUT_PACKET_KEEPALIVE)
					{
						if(Config.debugLog)
						{
							Logger.info("Tracker HandleSendMsg remove");
						}

						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Heartbeats, keep-alives and relogins are allowed only during the first 10 minutes after this
	 * object was created; after that heartbeatEnabled stays false.
	 */
	public void updateHeartbeatState()
	{
		if(!initialized || !Config.enabled)
		{
			return;
		}

		// 运行10分钟以上，停掉心跳包
		if(Config.now() - startTime > 10 * 60 * 1000)
		{
			// 开关打开，心跳包关闭
			if(heartbeatEnabled)
			{
				heartbeatEnabled = false;
			}
		}
		else
		{
			heartbeatEnabled = true;
		}
	}

	public void reLogin()
	{
		if(!initialized || !Config.enabled)
		{
			return;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker ReLogin:");
		}

		int m_reloginErrTimesMax = 10;

		// Allows at most 11 relogins, for counts 0 through 10. The count grows even when
		// heartbeats are disabled and no packet is sent.
		if(Math.abs(reloginAttempts) <= m_reloginErrTimesMax)
		{
			reloginAttempts++;

			// 不允许重连
			if(!heartbeatEnabled)
			{
				return;
			}

			if(sentQueue.size() > 0)
			{
				int cmd_id = Config.readShort(sentQueue.getFirst().data, 2);
				if(cmd_id == CMD_ID_ACCOUNT_LOGIN)
				{
				}
			}

			// 封包
			Packet packet = buildLoginPacket();
			assert (packet != null);
			// retryCount stays 0 here, so the next backoff pass in handleSendMsg resends this
			// login at once.
			packet.sentTime = Config.now();

			// 放到队列头部
			sentQueue.addFirst(packet);

			ByteBuffer buffer = ByteBuffer.allocate(packet.length);
			buffer.put(packet.data, 0, packet.length);

			sendDatagram(buffer);
		}
	}

	/**
	 * Also resets the heartbeat, relogin and keep-alive timers to now. That arms the timer checks
	 * in onTimeout, which treat zero as not yet started. It returns null when uninitialized or
	 * disabled.
	 */
	Packet buildLoginPacket()
	{
		Packet packet = null;
		if(initialized && Config.enabled)
		{
			lastHeartbeatTime = Config.now();
			lastLoginTime = lastHeartbeatTime;
			lastKeepAliveTime = lastHeartbeatTime;

			int transaction_id = (int) sequence;

			int ipaddress = Config.addressToInt(Config.trackerIp);
			short port = (short) MY_TRACKER_PORT;
			byte natType = (byte) Config.natType;
			short trackerport = 0;

			// 44 bytes: header, peer id, tracker IPv4 as an int, listen port, NAT type, padding
			// and zero fields.
			int packetsize = 2 + 2 + 4 + 20 + 4 + 2 + 1 + 1 + 2 + 4 + 2;
			ByteBuffer buffer = ByteBuffer.allocate(packetsize);
			buffer.putShort((short) packetsize);
			buffer.putShort((short) CMD_ID_ACCOUNT_LOGIN);
			buffer.putInt(transaction_id);
			buffer.put(Config.peerId);
			buffer.putInt(ipaddress);
			buffer.putShort(port);
			buffer.put(natType);
			buffer.put((byte) 0);
			buffer.putShort(trackerport);
			buffer.putInt(0);
			buffer.putShort((short) 0);
			sequence += packetsize;

			// 封包
			packet = new Packet();
			packet.data = buffer.array();
			packet.length = packetsize;
		}

		return packet;
	}

	/**
	 * Fills the 20-byte peer id: a fixed 4-byte prefix, the low 32 bits of the clock, then three
	 * random ints each below one billion.
	 */
	void generateSessionKey()
	{
		Config.writeInt(Config.peerId, 0, 0x51303633);

		int iTickVal = (int) Config.now();
		if(iTickVal < 0)
		{
			iTickVal = Math.abs(iTickVal);
		}

		Config.writeInt(Config.peerId, 4, iTickVal);

		int RandomNum = (int) (Math.random() * 1000 * 1000 * 1000);
		Config.writeInt(Config.peerId, 8, RandomNum);

		RandomNum = (int) (Math.random() * 1000 * 1000 * 1000);
		Config.writeInt(Config.peerId, 12, RandomNum);

		RandomNum = (int) (Math.random() * 1000 * 1000 * 1000);
		Config.writeInt(Config.peerId, 16, RandomNum);
	}

	boolean onTrackerLogin(byte[] data, int len)
	{
		boolean ret = false;
		if(!initialized || !Config.enabled)
		{
			return ret;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnTrackerLogin:");
		}

		// A valid login reply is exactly 16 bytes: result code at offset 14, session id at 8,
		// session flag at 12.
		if(len != 16)
		{
			if(Config.debugLog)
			{
				Logger.info("Tracker OnTrackerLogin error:");
			}
		}
		else
		{
			byte errcode = data[14];
			eTrackerLogin[] loginCodes = eTrackerLogin.values();
			// The wire byte is used as the eTrackerLogin ordinal. Out-of-range or negative codes
			// become null and fall through to the failure branch.
			eTrackerLogin error_code = (errcode >= 0 && errcode < loginCodes.length) ? loginCodes[(int) errcode] : null;
			if(error_code == eTrackerLogin.eTrackerLoginOk || error_code == eTrackerLogin.eTrackerLoginAgain)
			{
				// 已经登录成功
				if(loggedIn)
				{
					// 重复的登录回包就不再处理了
				}
				else
				{
					sessionId = Config.readInt(data, 8);
					sessionFlag = Config.readShort(data, 12);
					loggedIn = true;
					ret = true;
				}
			}
			else if(error_code == eTrackerLogin.eTrackerLoginInvalidID)
			{
				// PEERID重复
				if(Config.debugLog)
				{
					Logger.info("PeerId Exist, ReLogin");
				}

				// A rejected peer id gets a new random one before the login is resent. loggedIn is
				// cleared afterwards, which reLogin does not depend on.
				generateSessionKey();

				// 重新登录
				reLogin();
				loggedIn = false;

				ret = true;
			}
			else
			{
				// 登录失败
				loggedIn = false;
				if(Config.debugLog)
				{
					Logger.info("login server Err , unknown");
				}
			}
		}

		return ret;
	}

	// 心跳返回
	boolean onTrackerHeart(byte[] data, int len)
	{
		if(!initialized || !Config.enabled)
		{
			return false;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnTrackerHeart:");
		}

		// Byte 8 of the reply decides the result: 2 forces a relogin, 0 confirms the session, and
		// other values leave loggedIn as it was.
		byte result_type = data[8];
		if(result_type == 2)
		{
			// 需要重新登录
			reLogin();
			loggedIn = false;
		}
		else if(result_type == 0)
		{
			// 正常
			{
				loggedIn = true;
			}
		}

		return false;
	}

	/**
	 * Only logs receipt; no field of the notification is read.
	 */
	boolean onTrackerStuntNotify(byte[] data, int len, InetSocketAddress from)
	{
		boolean bRet = false;
		if(!initialized || !Config.enabled)
		{
			return bRet;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnTrackerStuntNotify:");
		}

		bRet = true;

		return bRet;
	}

	boolean onTrackerStunt(byte[] data, int len)
	{
		boolean bRet = false;
		if(!initialized || !Config.enabled)
		{
			return bRet;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnTrackerStunt:");
		}

		bRet = true;

		return bRet;
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	/**
	 * Only checks the flags and returns false; the payload is not parsed.
	 */
	boolean onTrackerMessageA(int type, byte[] data, int len)
	{
		boolean bRet = false;
		if(!initialized)
		{
			return bRet;
		}

		if(!Config.enabled)
		{
			return bRet;
		}

		return bRet;
	}

	boolean onTrackerMessageB(int type, byte[] data, int len)
	{
		boolean bRet = false;
		if(!initialized)
		{
			return bRet;
		}

		if(!Config.enabled)
		{
			return bRet;
		}

		return bRet;
	}

	/**
	 * Needs at least 44 bytes before handing the raw reply to the task manager. type is the task
	 * id carried by the matched query, or -1 when no sent packet matched.
	 */
	boolean onTrackerGetPeer(int type, byte[] data, int len, InetSocketAddress from)
	{
		boolean bRet = false;
		if(!initialized)
		{
			return bRet;
		}

		if(Config.debugLog)
		{
			Logger.info("Tracker OnTrackerGetPeer");
		}

		int MIN_PEER_LEN = 44;
		if(len < MIN_PEER_LEN)
		{
			return bRet;
		}

		int taskID = type;
		// The peer IP comes from the resolved tracker address, while the port comes from the
		// datagram's sender.
		int resourceip = Config.hostToInt(remoteAddress.getAddress().getHostAddress());
		int resourceport = from.getPort();
		int roundTrip = (int) peerRoundTrip;
		peerQueryService.onP2PBitfield(taskID, resourceip, resourceport, roundTrip, len, data);

		return bRet;
	}

	// 清理全部队列
	void clearQueues()
	{
		if(!initialized)
		{
			return;
		}

		sendQueue.clear();
		sentQueue.clear();
	}

	/**
	 * Order matters: the ordinal is compared against the result byte of the login reply.
	 */
	public enum eTrackerLogin
	{
		eTrackerLoginOk, // 0 登录成功
		eTrackerLoginAgain, // 1
		eTrackerLoginInvalidID, // 2 无效的PEERID
		eTrackerLoginRedirect, // 3 Tracker需要转向其它登录服务器
	}

	/*
	 * 消息包通道标记序号
	 */
	public enum _ePacketRank
	{
		PACKETRANK_FRONT, // 前向消息
		PACKETRANK_COMM, // 普通消息
		PACKETRANK_DISCONNECT_PEER,
		PACKETRANK_CLOSE, // 关闭消息
		PACKETRANK_ASYNPROXYCLOSE, // 异步关闭
	}

	/**
	 * One outgoing tracker datagram plus its retry bookkeeping. type carries the task id for
	 * resource queries.
	 */
	public class Packet
	{
		int type = 0;
		long sentTime = 0;
		byte[] data = null;
		int length = 0;
		// 重发次数
		int retryCount = 0;
		/**
		 * Set at construction and never updated, so the 15-minute expiry counts from creation, not
		 * from the last send.
		 */
		long createTime = Config.now();

		Packet()
		{
		}
	}

	// 最大发送包保存队列长度
	private static final int MAX_BUFFER_SIZE = 128;

	// 队列中包的超时时间
	private static final int TIMEOUT_PACKET_KEEPALIVE = 15 * 60 * 1000;

	// 掉线后重连时间
	private static final int TIMEOUT_TRACKER_RELOGIN = 256 * 1000;

	// 心跳包发送间隔
	private static final int TIMEOUT_TRACKER_HEARTBEAT = 128 * 1000;

	// PING NAT超时时间
	private static final int TIMEOUT_TRACKER_KEEPALIVE = 40 * 1000;

	private static final int CMD_ID_ACCOUNT_LOGIN = 0x0301;

	// 心跳回包
	private static final int CMD_ID_ACCOUNT_HEARTBEAT = 0x0303;

	// 心跳请求
	private static final int CMD_ID_HEARTBEAT_REQUEST = 0x0340;

	private static final int CMD_ID_ACCOUNT_STUNT = 0x0360;

	private static final int CMD_ID_NEW_ACCOUNT_STUNT_NITIFY = 0x0312;

	private static final int CMD_ID_NEW_FILE_RES_MESSAGE_A = 0x0304;

	private static final int CMD_ID_NEW_FILE_RES_MESSAGE_B = 0x0305;

	// 本机资源信息请求回包
	private static final int CMD_ID_FILE_QUERY = 0x0350;

	/**
	 * Set from Engine in start(); login() delegates to it.
	 */
	private CTrackerAgent loginAgent = null;

	private TaskManager peerQueryService = Engine.getTaskMgr();

	private AsyncNetwork sender = Engine.getNetworkMgr();

	private UtpManager packetHandler = Engine.getUtpMgr();

	/**
	 * Packets sent and awaiting a reply. The head is the one handleSendMsg resends with backoff,
	 * and replies remove entries by transaction id.
	 */
	private LinkedBlockingDeque<Packet> sentQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE); // 发送

	/**
	 * Ordinary-rank packets parked until login succeeds.
	 */
	private LinkedBlockingDeque<Packet> sendQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE); // 等待

	/**
	 * Reused for every receive; handleEvent clears it before each read.
	 */
	ByteBuffer receiveBuffer = ByteBuffer.allocate(1024 * 2);

	private String hostAddress = new String();

	private boolean initialized = false;

	/**
	 * Running byte total of built packets, used as the next transaction id.
	 */
	private long sequence = 0;

	private boolean loggedIn = false;

	private long lastHeartbeatTime = 0; // 最后一次心跳包的时间

	private long lastLoginTime = 0; // 记录上次的重连时间

	private int MY_TRACKER_PORT = 0;

	private int sessionId;

	private int sessionFlag;

	private int m_reloginErrTimes = 0;

	private int m_reloginTimes = 0;

	private long lastKeepAliveTime = 0;

	private long peerRoundTrip = 0;

	private int transmitNum = 0;

	private long tryDelay = 0;

	/**
	 * Starts the 10-minute heartbeat window used by updateHeartbeatState.
	 */
	private long startTime = Config.now();

	private boolean heartbeatEnabled = true;

	private int reloginAttempts = 0;
}
