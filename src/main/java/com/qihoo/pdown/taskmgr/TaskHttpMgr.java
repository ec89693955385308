/*
 * Runs the HTTP connections of one download task: CP2spHost picks an address, an HttpTask
 * connects, and startDownload later promotes that connection to a ranged transfer. The caller
 * drives it in order: pickConnectSlot and startConnect open connections, then pickTaskSlot,
 * getActiveConnect and startDownload start transfers. Progress comes back through onConnect,
 * onHttpCode, onData, onError and onFinish, and onTimer is polled for housekeeping. These paths
 * share the connection limit m_ConnNum, the file length m_FileLen (filled from the first 200 or
 * 206 reply while it is zero), the download mode, and the last error left in m_ErrorCode.
 */
package com.qihoo.pdown.taskmgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import com.qihoo.pdown.uitls.CidManager;
import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;
import com.qihoo.pdown.uitls.SpeedMeter;

/**
 * Runs the HTTP side of one task in two stages. Connections that are not yet downloading live in
 * m_Map2, and connections that own a byte range live in m_Map3. Both maps are keyed by a cid from
 * CidManager, and each cid is released exactly where its entry is closed.
 */
public class TaskHttpMgr {

	private CidManager m_CidMgr;
	private ProxyManager m_ProxyMgr;
	private DiskMsgMgr m_DiskMgr;
	private TaskManager m_Mgr;
	private CP2spHost m_Host;
	private Map<Integer, TaskInfo3> m_Map3;
	private Map<Integer, TaskInfo2> m_Map2;
	/**
	 * Address lists per host name, added by the "ip" option and kept until addIpsToHost passes
	 * them to m_Host and empties the map.
	 */
	private Map<String, String[]> m_Dns;
	private int m_Tid;
	private String m_Url;
	private long m_FileLen;
	/**
	 * Connection limit. setOption clamps it to 1..5, addIpsAndRetry can raise it to 8, and several
	 * error and backlog paths drop it to 1. onTimer returns it to the caller.
	 */
	private int m_ConnNum;
	private int m_ErrorCode;
	/**
	 * States of a TaskInfo2: onConnect moves an entry to S_CONN, and only entries in that state
	 * are handed out by findActiveConnect.
	 */
	private static int S_DEF = 0;
	private static int S_CONN = 1;

	private SpeedMeter m_Speed;
	/**
	 * Retry count passed to m_Host.setErrorPolicy for most error kinds.
	 */
	private int m_RetryTime;
	/**
	 * Becomes true once pickRetryTask has handed out the slowest transfer; after that a transfer
	 * is picked only when the speed gap is large.
	 */
	private boolean m_FinalRetryTime;
	private String m_RefUrl;
	private String m_Cookie;
	private String m_Agent;

	private long m_StartTime;
	/**
	 * Reported by isRangeSupported; handle200 clears it when a request starting past byte 0 gets a
	 * plain 200 reply.
	 */
	private boolean m_HttpMode;

	private boolean m_ProxyUsed;
	private String m_ProxyHost;
	private int m_ProxyPort;

	/**
	 * Proxy taken from ProxyManager for one trial connection; if data arrives through it, onData
	 * copies it into the m_Proxy fields for later connections.
	 */
	private boolean m_TestProxyUsed;
	private String m_TestProxyHost;
	private int m_TestProxyPort;

	/**
	 * Set by markReset and consumed by onTimer, which shrinks the host's connection count.
	 */
	private boolean m_IsDecrease;
	private boolean m_IpAdded;
	/**
	 * How many times onTimer dropped every transfer because the file length was still unknown;
	 * capped at 3.
	 */
	private int m_DeleTaskTime;
	/**
	 * Time of the last data received; onTimer pushes queued addresses to the host after 5 seconds
	 * without data.
	 */
	private long m_LastActiveTime;
	/**
	 * Running byte total that updateTotalBytes accumulates and returns.
	 */
	private long m_AchieveTotal;

	/**
	 * 0 uses plain hosts, 1 always asks for the TFW proxy host, and 2 tries both; onData moves
	 * mode 2 to 0 or 1 depending on which kind delivers data.
	 */
	private volatile int m_DownloadMode;
	/**
	 * Mode-2 counters of connections started through plain HTTP and through TFW; they steer host
	 * choice in startConnect.
	 */
	private int m_HttpSucCount;
	private int m_TFWSucCount;
	/**
	 * When true, a length mismatch on a 200 reply marks the URL bad, as reported by
	 * isFileLenInvalid.
	 */
	private boolean m_Async;
	private String m_RedirUrl;
	private boolean m_BadUrl;

	public TaskHttpMgr() {
		m_CidMgr = Engine.getCidMgr();
		m_ProxyMgr = Engine.getProxyMgr();
		m_DiskMgr = Engine.getDiskMgr();
		m_Mgr = Engine.getTaskMgr();
		m_Host = new CP2spHost();
		m_Map3 = new HashMap<Integer, TaskInfo3>();
		m_Map2 = new HashMap<Integer, TaskInfo2>();
		m_Dns = new HashMap<String, String[]>();
		m_Speed = new SpeedMeter();
		m_ConnNum = 1;
		m_Host.setConnectLimits(2, 5);
		m_RetryTime = 3;
		m_Agent = m_Cookie = m_RefUrl = null;
		m_HttpMode = true;
		m_ProxyUsed = false;
		m_ProxyHost = null;
		m_ProxyPort = 80;
		m_TestProxyPort = 80;
		m_TestProxyHost = null;
		m_TestProxyUsed = false;
		m_DeleTaskTime = 0;
		m_StartTime = 0;
		// Starts with no characters so that onData fills it from the first transfer that delivers
		// data.
		m_RedirUrl = new String("");
		m_IpAdded = false;

		m_AchieveTotal = 0;
		m_DownloadMode = 0;
		m_HttpSucCount = 0;
		m_TFWSucCount = 0;
		m_Async = false;
		m_BadUrl = false;
	}

	// _InterfaceStart

	public boolean setTaskId(int taskId) {
		m_Tid = taskId;
		return true;
	}

	public void markReset() {
		m_IsDecrease = true;
	}

	public boolean isAvailable() {
		return true;
	}

	/**
	 * Unknown keys are ignored. A "proxy_port" or "maxconnect" value that is not a number throws
	 * NumberFormatException from Integer.parseInt.
	 */
	public void setOption(String key, String value, String[] dnsCache) {
		if (key.equals("agent"))
			m_Agent = value;
		else if (key.equals("cookie"))
			m_Cookie = value;
		else if (key.equals("refer"))
			m_RefUrl = value;
		else if (key.equals("proxy_server")) {
			m_ProxyHost = value;
			m_ProxyUsed = true;
		} else if (key.equals("proxy_port")) {
			m_ProxyPort = Integer.parseInt(value);
		} else if (key.equals("ip")) {
			// A null address list is ignored, and a repeated host name replaces its earlier list.
			if (dnsCache != null)
				m_Dns.put(value, dnsCache);
		} else if (key.equals("maxconnect")) {
			// Forced to 1 on network type 2, device level 10 or below, or a global limit of 1;
			// otherwise the value is clamped, so "8" becomes 5 and "0" or "-3" becomes 1.
			if (Config.networkType == 2 || Config.deviceLevel <= 10)
				m_ConnNum = 1;
			else if (Config.maxConnect == 1)
				m_ConnNum = 1;
			else {
				m_ConnNum = Integer.parseInt(value);
				if (m_ConnNum <= 0)
					m_ConnNum = 1;
				else {
					if (m_ConnNum > 5)
						m_ConnNum = 5;
				}

			}

		}
	}

	public boolean startAsync(String url, long fileLen, boolean isAsync) {
		// An enabled ProxyManager forces plain mode before the host starts.
		if (m_ProxyMgr.isProxyEnabled() == true) {
			m_DownloadMode = 0;
		}
		m_Async = isAsync;
		m_Url = url;
		m_FileLen = fileLen;

		if (Config.logEnabled)
			Logger.debug("TaskID:[" + m_Tid + "] " + "AsyncStartHttpMgr"
					+ " ConnectNum:" + m_ConnNum);

		return startHttpMgr();
	}

	public boolean stopSync() {
		if (Config.logEnabled)
			Logger.debug("TaskID:[" + m_Tid + "] " + "SyncStopHttpMgr");

		// Pending connections are closed before transfers; the fresh CP2spHost drops every
		// address, block and error record from the earlier run. This method always returns false.
		closeAllConnect();
		closeAllHttp();
		m_Host = null;
		m_Host = new CP2spHost();

		return false;
	}

	public boolean remove() {
		if (Config.logEnabled)
			Logger.debug("TaskID:[" + m_Tid + "] " + "RemoveHttpMgr");

		// Same teardown as stopSync, but keeps the current host and its address records.
		closeAllConnect();
		closeAllHttp();

		return true;
	}

	public int onTimer(long time) {
		try {
			m_Host.onTimer();
			// The decrease runs only while more than one connection is allowed, and the flag stays
			// set until it does.
			if (m_IsDecrease && m_ConnNum != 1) {
				m_Host.decrease();
				m_IsDecrease = false;
			}

			if ((time - m_LastActiveTime) > 5 * 1000) {
				addIpsToHost();
			}

			// While the length is unknown, every 10 seconds after the first download started, all
			// transfers are dropped and the window restarts, at most 3 times.
			if (m_FileLen == 0 && m_DeleTaskTime < 3 && m_StartTime != 0) {
				if (m_DeleTaskTime > 0) {

				}
				if ((time - m_StartTime) > (10 * 1000)) {
					if (Config.logEnabled)
						Logger.debug("TaskID:[" + m_Tid + "] " + "delete http!");
					m_DeleTaskTime++;
					m_StartTime = time;
					closeAllHttp();
				}
			}

			// check pending data size
			long taskSize = m_Mgr.getQueuedBytes() - m_Mgr.getProcessedBytes() + m_DiskMgr.getBytesSent()
					- m_DiskMgr.getBytesDropped();
			// With a buffer of 3,000,000 bytes, a backlog over 2,000,000 always trips this, and
			// one over 1,000,000 trips it when this task's speed is zero.
			if (taskSize > (Config.bufferSize * 2L / 3L)
					|| (taskSize > (Config.bufferSize / 3L) && getSpeed(time) == 0)) {
				if (Config.maxConnect > 1) {
					if (Config.logEnabled)
						Logger.debug("TaskID:[" + m_Tid + "] "
								+ "delete all http ,MaxConnect is 1");
				}
				// Config.maxConnect is global, so later setOption calls also get a limit of 1.
				Config.maxConnect = 1;
				m_ConnNum = 1;
				if (m_Map3.size() > 1) {
					// Keeps the first transfer in HashMap iteration order and closes the rest.
					Integer[] cids = m_Map3.keySet().toArray(new Integer[0]);
					for (int i = 1; i < cids.length; i++)
						closeHttpTaskById(cids[i]);
				}
			}

		} catch (Exception e) {
			// Any exception is only logged, and the current limit is still returned.
			if (Config.logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger.error("TaskID:[" + m_Tid + "] "
						+ "HttpMgr OnTime throw a exception!" + sw.toString());
			}
		}
		return m_ConnNum;
	}

	public void setFileLength(long fileLen) {
		m_FileLen = fileLen;
	}

	public long getFileLength() {
		return m_FileLen;
	}

	public void setTfwMode(int enable) {
		m_DownloadMode = enable;
	}

	public int getTfwMode() {
		return m_DownloadMode;
	}

	/**
	 * Returns the task's API error code for the cid, looked up in transfers first and then in
	 * connections; 0 when the cid is in neither map.
	 */
	public int getHttpLength(int cidIndex) {
		HttpTask task;
		TaskInfo3 http3 = findHttpTask(cidIndex);
		if (http3 == null) {
			TaskInfo2 http2 = findConnect(cidIndex);
			if (http2 == null)
				return 0;
			task = http2.task;

		} else {
			task = http3.task;
		}

		return task.getApiError();
	}

	public String getHttpUrl(int cidIndex) {
		HttpTask task;
		TaskInfo3 http3 = findHttpTask(cidIndex);
		if (http3 == null) {
			TaskInfo2 http2 = findConnect(cidIndex);
			// An unknown cid yields an empty string rather than null.
			if (http2 == null)
				return new String();
			task = http2.task;
		} else {
			task = http3.task;
		}

		return task.getUrl();
	}

	public int getErrorCode() {
		return m_ErrorCode;
	}

	public int getSpeed(long time) {
		return m_Speed.getSpeed(5, time);
	}

	public boolean isProxyEnabled() {
		return m_ProxyUsed;
	}

	public String getProxyServer() {
		return m_ProxyHost;
	}

	public int getProxyPort() {
		return m_ProxyPort;
	}

	public boolean getHost(int cidIndex, String[] outHost) {

		boolean res = false;
		// Only connect-stage entries are searched; outHost is left untouched when the cid is not
		// found.
		TaskInfo2 info = findConnect(cidIndex);
		if (info != null) {
			outHost[0] = info.ip;
			res = true;
		}

		return res;
	}

	public boolean isRangeSupported() {
		return m_HttpMode;
	}

	public boolean isFileLenInvalid() {
		return m_BadUrl;
	}

	// _InterfaceEnd

	// _PickTask

	public boolean pickConnectSlot(int[] outNum) {
		// With a limit of 3, one connection and one transfer, outNum is 1. When every slot is
		// taken but no connection is pending, one extra is still allowed; false only when full
		// with a connection already pending.
		boolean res = true;
		if ((m_Map2.size() + m_Map3.size()) < m_ConnNum)
			outNum[0] = (m_ConnNum - m_Map2.size() - m_Map3.size());
		else if (m_Map2.size() < 1) {
			outNum[0] = 1;

		} else
			res = false;

		return res;
	}

	public boolean pickTaskSlot(int[] outNum) {
		boolean res = true;
		if (m_Map3.size() < m_ConnNum) {
			// While the file length is unknown only a single transfer may run; once it is known, a
			// limit of 4 with one transfer gives 3.
			if (m_FileLen == 0) {
				if (m_Map3.size() == 0)
					outNum[0] = 1;
				else {
					res = false;
					outNum[0] = 0;
				}
			} else
				outNum[0] = (m_ConnNum - m_Map3.size());
		} else
			res = false;

		return res;
	}

	public int startDownload(TaskInfo2 task2, long startPos, long endPos) {
		// Returns 541 for a null entry, 509 if asyncDownload throws (the connection then stays in
		// m_Map2), otherwise 0.
		if (task2 == null) {
			m_ErrorCode = 541;
			return m_ErrorCode;
		}

		TaskInfo3 info = new TaskInfo3();
		try {
			long time = System.currentTimeMillis();
			// Records when the first download began; onTimer measures the unknown-length window
			// from here.
			if (m_StartTime == 0)
				m_StartTime = time;

			task2.task.asyncDownload(startPos, endPos, false);
			info.startPos = startPos;
			info.endPos = endPos;
			info.curPos = startPos;
			info.task = task2.task;
			info.cid = task2.cid;
			info.ip = task2.ip;
			info.errorCount = task2.errorCount;
			info.url = task2.url;
			info.linkType = task2.linkType;
			info.priority = task2.priority;
			info.startTime = time;
			info.lastDataTime = time;
			info.option = task2.option;
			info.useTestProxy = task2.useTestProxy;
			info.isTfw = task2.isTfw;
			info.speed = new SpeedMeter();
			// The entry is stored first, and then closeConnectById with 0 only removes the
			// connection entry without stopping the HttpTask or releasing the cid, since both now
			// belong to the transfer.
			putHttpTask(info.cid, info);
			closeConnectById(task2.cid, 0);

			if (Config.logEnabled)
				Logger.debug("TaskID:[" + m_Tid + "] cid:" + task2.cid + " "
						+ "StartDownload" + " startpos=" + startPos
						+ " EndPos=" + endPos);

		} catch (Exception e) {
			if (Config.logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger.error("TaskID:[" + m_Tid + "] " + "AsyncStartDownload"
						+ " throw a excception!" + sw.toString());
			}
			m_ErrorCode = 509;
			return m_ErrorCode;
		}
		return 0;
	}

	/**
	 * First connection in the connected state, in HashMap iteration order, or null.
	 */
	TaskInfo2 getActiveConnect() {
		TaskInfo2 task2;
		task2 = findActiveConnect();
		return task2;
	}

	public int startConnect(int[] outCidIndex) {

		TaskInfo2 info2;

		HttpTask task;

		info2 = new TaskInfo2();
		task = new HttpTask();
		// The cid is taken before anything can fail, so every early return below releases it.
		outCidIndex[0] = m_CidMgr.allocate(2);
		try {

			CP2spHost.HostAttr httpAttr = new CP2spHost.HostAttr();
			boolean byHost = true;

			boolean isNeed360Proxy = false;
			// Mode 2 asks for the TFW host until a TFW connection has been started, and again once
			// any plain connection has been started.
			if (m_DownloadMode == 1) {
				isNeed360Proxy = true;
			} else if (m_DownloadMode == 2) {
				if (m_TFWSucCount == 0 || m_HttpSucCount > 0)
					isNeed360Proxy = true;
			}

			if (isNeed360Proxy) {
				// TFW proxy host: the placeholder address is replaced by the task url
				byHost = m_Host.pickHost(com.qihoo.pdown.taskmgr.CP2spHost.HOST_POLICY_TYPE.HOST_POLICY_360NET, httpAttr,com.qihoo.pdown.taskmgr.CP2spHost.HOST_DL_TYPE.HOST_DL_PROXY);
				if (byHost) {
					if (httpAttr.url.equals("http://tfw.example")) {
						httpAttr.url = m_Url;
						info2.isTfw = true;
					} else {
						info2.isTfw = false;
					}
				}
			} else {
				// plain http host
				byHost = m_Host.pickHost(com.qihoo.pdown.taskmgr.CP2spHost.HOST_POLICY_TYPE.HOST_POLICY_360NET, httpAttr,com.qihoo.pdown.taskmgr.CP2spHost.HOST_DL_TYPE.HOST_DL_HTTP);
				info2.isTfw = false;
			}

			// A configured proxy overrides the picked host and turns TFW off. The ProxyManager
			// proxy is tried only once per manager, because m_TestProxyUsed is never cleared.
			boolean isProxy = false;
			if (m_ProxyUsed == true) {
				isProxy = true;
				httpAttr.url = m_Url;
				info2.useTestProxy = false;
				httpAttr.host = m_ProxyHost;
				info2.isTfw = false;
			} else if (m_ProxyMgr.isProxyEnabled() == true && !m_TestProxyUsed) {
				isProxy = true;
				httpAttr.url = m_Url;
				m_TestProxyUsed = true;
				m_TestProxyPort = m_ProxyMgr.getProxyPort();
				m_TestProxyHost = m_ProxyMgr.getProxyHost();
				info2.useTestProxy = true;
				httpAttr.host = m_TestProxyHost;
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] cid:" + outCidIndex[0]
							+ " " + "TestProxySrv:" + m_TestProxyHost
							+ "  TestProxyPort" + m_TestProxyPort);
				info2.isTfw = false;
			} else {
				info2.useTestProxy = false;
			}

			// Fails only when no host was picked and no proxy applies. Host error 205 gives 504 if
			// no addresses are queued; otherwise the queued ones are added and 542 is returned, so
			// a later call can pick them.
			if (!byHost && !isProxy) {
				m_CidMgr.release(outCidIndex[0]);
				if (m_Host.getLastError() == 205)
					if (m_Dns.size() == 0)
						m_ErrorCode = 504;
					else {
						addIpsToHost();
						m_ErrorCode = 542;
					}
				else
					m_ErrorCode = 542;
				return m_ErrorCode;
			}

			// Counted before initTask runs, so a connection that then fails to initialise still
			// steers later mode-2 choices.
			if (m_DownloadMode == 2) {
				if (info2.isTfw)
					m_TFWSucCount++;
				else
					m_HttpSucCount++;
			}

			if (!task.initTask(httpAttr.url, m_FileLen, m_Tid, outCidIndex[0], info2.isTfw)) {
				m_CidMgr.release(outCidIndex[0]);
				m_ErrorCode = 538;

				return m_ErrorCode;
			}
			
			if (m_ProxyUsed) {
				task.setProxy(0, 0, m_ProxyHost, m_ProxyPort, null, null);
			} else if (info2.useTestProxy) {
				task.setProxy(0, 0, m_TestProxyHost, m_TestProxyPort, null, null);
			} else
				task.setProxy(0, 0, null, m_ProxyPort, null, null);

			if (m_RefUrl != null)
				task.setReferer(m_RefUrl);

			if (m_Agent != null)
				task.setUserAgent(m_Agent);

			if (m_Cookie != null)
				task.addCookies(m_Cookie);

			{
				// The timeout grows with the host's failures: a failCount of 2 gives 3500 * 3 =
				// 10500, and 6 or more stays at 3500 * 7 = 24500.
				int timeOut = 3500;
				if (httpAttr.failCount > 0)
					timeOut = timeOut * (Math.min(httpAttr.failCount + 1,7));

				task.setTimeouts(timeOut, 0, 0);
			}

			task.asyncConnect(httpAttr.host);
			info2.errorCount = 0;
			info2.url = httpAttr.url;
			info2.ip = httpAttr.host;
			info2.task = task;
			info2.cid = outCidIndex[0];
			info2.state = S_DEF;
			info2.connectTime = System.currentTimeMillis();
			// Stored under its cid in S_DEF until onConnect reports the connection.
			putConnect(outCidIndex[0], info2);

			if (Config.logEnabled)
				Logger.debug("TaskID:[" + m_Tid + "] cid:" + outCidIndex[0] + " "
						+ "StartConnect! " + " TFW = " + info2.isTfw);

		} catch (

		Throwable e) {
			if (Config.logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger.error("TaskID:[" + m_Tid + "] cid:" + outCidIndex[0] + " "
						+ "AsyncStartConnect" + " throw a  exception!"
						+ sw.toString());
			}
		}
		return 0;
	} // startConnect

	// _ModfiyTask
	public long updateTotalBytes() {
		long fileLen = 0;
		// only the first transfer counts, and only when more than one is running
		int remaining = (m_Map3.size()) > 1 ? 1 : 0;
		for (Map.Entry<Integer, TaskInfo3> entry : m_Map3.entrySet()) {
			TaskInfo3 value = entry.getValue();
			if (value != null) {
				// Every meter is read, including those whose bytes are not added.
				long speed = value.speed.fetchBytes();
				if (remaining > 0) {
					fileLen += speed;
					remaining--;
				}

			}
		}

		m_AchieveTotal += fileLen;
		return m_AchieveTotal;
	}
	
	public int getHttpTaskCount() {
		return m_Map3.size();
	}

	public int getConnectCount() {
		return m_Map2.size();
	}

	public String getRedirectUrl(){
		return m_RedirUrl;
	}
	
	/** Asks for the task host's addresses again; new ones arrive through addIpsAndRetry. */
	public void retryDns() {
		try {
			new DnsResolver().start2(1, m_Tid, new java.net.URL(m_Url).getHost(), null);
		} catch (Exception e) {
			if (Config.logEnabled)
				Logger.error("TaskID:[" + m_Tid + "] RetryDns " + e);
		}
	}

	public boolean hasDnsStats() {
		return m_IpAdded;
	}

	/** S2: addresses known for the task host. */
	public int getStatS2() {
		try {
			// An unparsable task URL yields 0.
			return m_Host.getIpCount(new java.net.URL(m_Url).getHost());
		} catch (Exception e) {
			return 0;
		}
	}

	/** S3: addresses queued by the "ip" option and not yet handed to the host. */
	public int getStatS3() {
		return m_Dns.size();
	}

	/** S11: connections set up over plain HTTP. */
	public int getStatS11() {
		return m_HttpSucCount;
	}

	/** S16: connections set up over TFW. */
	public int getStatS16() {
		return m_TFWSucCount;
	}

	public boolean isIpAdded(){
		return m_IpAdded;
	}
	
	/**
	 * Hands every queued list to the host and sets m_IpAdded if there was at least one, then
	 * empties the queue; always returns true. Called from onTimer and from startConnect.
	 */
	public boolean addIpsToHost() {
		for (Map.Entry<String, String[]> entry : m_Dns.entrySet()) {
			String key = entry.getKey();
			String[] value = entry.getValue();
			m_Host.addIps(key, value, value.length);
			for (int i = 0; i < value.length; i++) {
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] url:" + key + " ip:"
							+ value[i] + " " + "AddIPToHost!");
			}
			m_IpAdded = true;
		}
		m_Dns.clear();

		return true;
	}

	/**
	 * Returns true only when the host accepted the list and it held addresses. Host error 208
	 * becomes 511, and an empty list leaves 542.
	 */
	public boolean addIpsAndRetry(String url, String[] ips, int ipCount) {
		boolean result = false;
		int pre = m_Host.getIpCount(url);
		if (!m_Host.addIps(url, ips, ipCount)) {
			m_ErrorCode = m_Host.getLastError();
			if (m_ErrorCode == 208)
				m_ErrorCode = 511;
		} else {
			if (ipCount == 0)
				m_ErrorCode = 542;
			int now = m_Host.getIpCount(url);
			// The limit grows only for a host that already had addresses. For example, 2 known, 5
			// now and a limit of 3 gives 6, while 2 known, 10 now and a limit of 4 gives 12,
			// capped to 8. Pending connections are closed so new ones can use the added addresses.
			if (now > pre && !url.equals("tfw.example") && pre > 0
					&& m_ConnNum < 8) {
				m_ConnNum = now - pre + m_ConnNum;
				if (m_ConnNum > 8)
					m_ConnNum = 8;
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "dnsretry" + "  url:"
							+ url + " " + "MaxConnectNum:" + m_ConnNum);
				closeAllConnect();
			}
			if (ipCount > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Picks a transfer for the caller to restart without closing it. A stalled one wins first;
	 * otherwise the slowest is chosen only when the limit is above 1 and every slot holds a
	 * transfer.
	 */
	public TaskInfo3 pickRetryTask(long time) {
		TaskInfo3 info = null;
		info = pickTimeoutTask(time);
		if (info == null) {
			if (m_ConnNum != 1 && m_Map3.size() >= m_ConnNum) {
				// find smallest speed
				int minSpeed = 0;
				int maxSpeed = 0;
				int cid = -1;
				for (Map.Entry<Integer, TaskInfo3> entry : m_Map3.entrySet()) {
					TaskInfo3 value = entry.getValue();
					if (value != null) {
						int speed = value.speed.getSpeed(10, time);
						if (cid == -1) {
							cid = value.cid;
							minSpeed = speed;
							maxSpeed = speed;
						}
						// Any transfer younger than 10 seconds cancels the choice, so each one
						// gets time to reach its speed.
						if ((time - value.startTime) < 10 * 1000) {
							info = null;
							return info;
						} else {
							if (minSpeed > speed) {
								minSpeed = speed;
								cid = value.cid;
							}
							maxSpeed = maxSpeed < speed ? speed : maxSpeed;
						}
					}
				}

				// retry smallest only once
				if (minSpeed > (30 * 1024)) {
					info = null;
				} else {
					if (!m_FinalRetryTime) {
						if (Config.logEnabled)
							Logger.debug("TaskID:[" + m_Tid + "] " + "dnsretry"
									+ "  pickoutRetry:" + minSpeed);
						m_FinalRetryTime = true;
						info = findHttpTask(cid);

					} else {
						if (maxSpeed > minSpeed * 2
								&& (maxSpeed - minSpeed) > 15 * 1024)
							info = findHttpTask(cid);
						else
							info = null;
					}
				}
			} else {
				info = null;
			}
		}
		return info;
	}

	/**
	 * Returns 541 for null. The cid may also hold a connect-stage entry, so both maps are cleared.
	 */
	int closeHttpTask(TaskInfo3 task3) {
		if (task3 == null) {
			m_ErrorCode = 541;
			return m_ErrorCode;
		}

		int cid = task3.cid;
		closeConnectById(cid, 1);
		closeHttpTaskById(cid);

		return 0;
	}

	// _HttpEvent

	public boolean onConnect(int cidIndex) {
		if (Config.logEnabled)
			Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex + " "
					+ "OnNotifyHttpConnect" + " ");

		boolean result = false;
		TaskInfo2 task2;
		task2 = findConnect(cidIndex);
		if (task2 != null) {
			task2.state = S_CONN;
			result = true;
		}

		return result;
	}

	/**
	 * Redirect codes are accepted as they are; 401 and 407 close the transfer; any code not listed
	 * blocks the transfer's address and closes it.
	 */
	public boolean onHttpCode(int cidIndex, int code) {
		boolean result = false;
		TaskInfo3 task3 = null;
		switch (code) {
		case 200:
			result = handle200(cidIndex, code);
			break;

		case 206:
			result = handle206(cidIndex, code);
			break;

		case 301:
		case 302:
		case 303:
		case 307:
			task3 = findHttpTask(cidIndex);
			if (task3 != null) {
			}
			result = handleRedirect(cidIndex, code);
			break;

		case 401:
		case 407:
			result = handle401(cidIndex, code);
			break;

		default:
			result = handleUnknown(cidIndex, code);
			break;
		}

		return result;
	}

	public boolean onData(int cidIndex, long offset, int size, byte[] data) {
		boolean result = false;
		TaskInfo3 task3 = null;
		// Data for a cid with no transfer, or whose reported length differs from m_FileLen, is
		// rejected without touching any counter.
		task3 = m_Map3.get(cidIndex);
		if (task3 == null)
			result = false;
		else {
			long fileLen = task3.task.getContentLength();
			if (m_FileLen != fileLen)
				result = false;
			else {
				task3.lastDataTime = System.currentTimeMillis();
				m_LastActiveTime = task3.lastDataTime;
				m_Speed.add(size, true, task3.lastDataTime);
				task3.speed.add(size, true, task3.lastDataTime);

				task3.curPos += size;
				m_Host.addBytes(task3.ip, size);

				if (m_RedirUrl.length() == 0)
					m_RedirUrl = task3.task.getLocation();
				// A trial proxy that delivers data becomes the proxy for every later connection.
				if (task3.useTestProxy) {
					m_ProxyUsed = true;
					m_ProxyHost = m_TestProxyHost;
					m_ProxyPort = m_TestProxyPort;
				} else if (!m_ProxyUsed)
					;

				// In mode 2, data from a plain host drops to mode 0. The second check therefore
				// sees only TFW transfers, and moves to mode 1 if a plain connection had also been
				// started.
				if (m_DownloadMode == 2) {
					if (!task3.isTfw) {
						if (Config.logEnabled)
							Logger.debug("TaskID:[" + m_Tid + "] " + "cid:"
									+ cidIndex + " "
									+ "OnNotifyHttpData close TFWMode ");
						m_DownloadMode = 0;
					}
				}
				if (m_DownloadMode == 2) {
					if (task3.isTfw && m_HttpSucCount > 0) {
						if (Config.logEnabled)
							Logger.debug("TaskID:[" + m_Tid + "] " + "cid:"
									+ cidIndex + " "
									+ "OnNotifyHttpData open TFWMode ");
						m_DownloadMode = 1;
					}
				}

				result = true;
			}
		}

		return result;
	}

	public boolean onError(int cidIndex, int err, int[] outCode, int[] outRetryCount,
			String[] outIp) {
		TaskInfo3 task3 = null;

		HttpTask task;
		String location;
		task3 = findHttpTask(cidIndex);
		// An unknown cid is treated as handled.
		if (task3 == null) {
			TaskInfo2 task2;
			task2 = findConnect(cidIndex);
			if (task2 == null)
				return true;
			outIp[0] = task2.ip;
			task = task2.task;
			location = task2.url;
		} else {
			outIp[0] = task3.ip;
			task = task3.task;
			location = task3.url;
		}

		boolean result = false;
		int apiErr = task.getApiError();
		switch (err) {
		case 20102:
			m_ErrorCode = 508;
			if (Config.logEnabled)
				Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex + " "
						+ "Reason=" + err + " " + "APIErr=" + apiErr + " "
						+ "ip=" + outIp[0]);
			break;
		case 20201:
			m_ErrorCode = 544;
			m_Host.setErrorPolicy(20201, 65535, m_RetryTime);
			m_Host.reportError(outIp[0], 20201);
			// After error 20201 the task falls back to a single connection.
			m_ConnNum = 1;
			break;
		case 20302:
			m_Host.setErrorPolicy(20302, 9, m_RetryTime);
			m_Host.reportError(outIp[0], 20302);
			break;
		case 20303:
			m_Host.setErrorPolicy(20303, 9, m_RetryTime);
			m_Host.reportError(outIp[0], 20303);
			break;
		case 20501:
		case 20503:
		case 20505:
		case 20506:
			m_Host.blockIp(outIp[0]);
			if (Config.logEnabled)
				Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex + " "
						+ "Reason=" + err + " " + "APIErr=" + apiErr + " "
						+ "blockip=" + outIp[0]);
			break;
		case 20502:
			// For 20502 the status code is written into outRetryCount[0] and the address is judged
			// by it.
			handleHttpCode(task, outIp[0], location, cidIndex, outRetryCount);
			break;
		default:
			break;
		}

		// Whatever the error, both stages of the cid are closed and true is returned.
		closeConnectById(cidIndex, 1);
		closeHttpTaskById(cidIndex);
		result = true;

		return result;
	}

	public boolean onFinish(int cidIndex) {

		closeConnectById(cidIndex, 1);
		closeHttpTaskById(cidIndex);
		return true;
	}

	public boolean onHttpUnhandled(int cidIndex, int code) {
		return false;

	}

	// _Handlefunction

	private boolean handle200(int cidIndex, int httpCode) {
		// The first reply fixes the file length; a different later length blocks the address,
		// closes the transfer and returns false.
		boolean result = false;
		TaskInfo3 task3 = null;
		task3 = findHttpTask(cidIndex);
		if (task3 != null) {
			long fileLen = task3.task.getContentLength();
			if (m_FileLen == 0)
				m_FileLen = fileLen;
			else if (fileLen != m_FileLen) {
				if (m_Async)
					m_BadUrl = true;
				m_Host.blockIp(task3.ip);
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
							+ " " + "Http200" + " FileLen is invalid!"
							+ " FileLen:[" + fileLen + "][" + m_FileLen + "]");
				closeHttpTaskById(cidIndex);
				return result;
			}

			// A 200 reply to a request starting past byte 0 means the server ignored the range.
			// Range mode is turned off, the limit drops to 1 and the transfer is closed; TFW
			// transfers are exempt, and Config.blockPolicy 1 or 2 also blocks the address.
			if (task3.startPos > 0 && !task3.isTfw) {
				if (Config.blockPolicy == 1 || Config.blockPolicy == 2)
					m_Host.blockIp(task3.ip);
				m_HttpMode = false;
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
							+ " " + "not support range");
				m_ConnNum = 1;
				closeHttpTaskById(cidIndex);
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Same length check as handle200, without marking the URL bad.
	 */
	private boolean handle206(int cidIndex, int code) {
		TaskInfo3 task3 = null;
		boolean result = false;
		task3 = findHttpTask(cidIndex);
		if (task3 != null) {
			long fileLen = task3.task.getContentLength();
			if (m_FileLen == 0)
				m_FileLen = fileLen;
			else if (fileLen != m_FileLen) {
				m_Host.blockIp(task3.ip);
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
							+ " " + "ProcHttp206" + " FileLen not same!");
				closeHttpTaskById(cidIndex);
				return result;
			}

			result = true;
		}

		return result;
	}

	private boolean handleRedirect(int cidIndex, int code) {

		return true;
	}

	private boolean handle401(int cidIndex, int code) {
		closeHttpTaskById(cidIndex);
		return false;
	}

	private boolean handleUnknown(int cidIndex, int code) {
		TaskInfo3 task3 = null;
		task3 = findHttpTask(cidIndex);
		if (task3 != null) {
			m_Host.blockIp(task3.ip);
			if (Config.logEnabled)
				Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex + " "
						+ "ProcHttpUnKnowncode");
		}
		closeHttpTaskById(cidIndex);

		return false;
	}

	// _Otherfunc

	private TaskInfo3 findHttpTask(int cidIndex) {
		TaskInfo3 task3 = null;
		task3 = m_Map3.get(cidIndex);
		return task3;
	}

	private TaskInfo2 findConnect(int cidIndex) {
		TaskInfo2 task2 = null;
		task2 = m_Map2.get(cidIndex);
		return task2;
	}

	public TaskInfo2 findActiveConnect() {
		TaskInfo2 task2 = null;
		for (Map.Entry<Integer, TaskInfo2> entry : m_Map2.entrySet()) {
			task2 = entry.getValue();
			if (task2 != null)
				if (task2.state == S_CONN)
					return task2;
		}

		return null;
	}

	/**
	 * The cid is released even if stopping throws, and the map removal runs even when the cid is
	 * absent.
	 */
	private void closeHttpTaskById(int cidIndex) {
		TaskInfo3 task3 = findHttpTask(cidIndex);
		if (task3 != null) {
			try {
				task3.task.syncStop();
				task3.task.close();
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex + " "
							+ "HttpMgr DeleteHttp ");
			} catch (Exception e) {
				if (Config.logEnabled) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger.error("TaskID:[" + m_Tid + "] " + " cid:" + cidIndex
							+ " " + "HttpMgr DeleteHttp"
							+ " throw a exception!" + sw.toString());
				}
			}
			m_CidMgr.release(task3.cid);
		}

		m_Map3.remove(cidIndex);
	}

	/**
	 * With isClose 0 the entry is only removed, leaving its HttpTask and cid to a transfer that
	 * now owns them.
	 */
	private void closeConnectById(int cidIndex, int isClose) {
		TaskInfo2 task2 = findConnect(cidIndex);
		if (task2 != null && isClose != 0) {
			try {
				task2.task.syncStop();
				task2.task.close();
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
							+ " " + " " + "HttpMgr DeleteConnect!");
			} catch (Exception e) {
				if (Config.logEnabled) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger.error("TaskID:[" + m_Tid + "] " + " cid:" + cidIndex
							+ " " + "HttpMgr DeleteConnect"
							+ " throw a exception!" + sw.toString());
				}
			}
			m_CidMgr.release(task2.cid);
		}
		m_Map2.remove(cidIndex);
	}

	private void closeAllHttp() {
		TaskInfo3 task3 = null;
		for (Map.Entry<Integer, TaskInfo3> entry : m_Map3.entrySet()) {
			task3 = entry.getValue();
			if (task3 != null) {
				try {
					task3.task.syncStop();
					task3.task.close();
					if (Config.logEnabled)
						Logger.debug("TaskID:[" + m_Tid + "] " + "cid:"
								+ entry.getKey() + " " + " "
								+ "HttpMgr DeleteAllHttp!");
				} catch (Exception e) {
					if (Config.logEnabled) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Logger.error("TaskID:[" + m_Tid + "] "
								+ "DeleteAllHttp throw a exception!"
								+ sw.toString());
					}
				}
				m_CidMgr.release(task3.cid);
			}
		}

		m_Map3.clear();
	}

	/**
	 * Each task is stopped, its cid released, and then closed; the map is emptied at the end.
	 */
	private void closeAllConnect() {
		TaskInfo2 task2 = null;
		for (Map.Entry<Integer, TaskInfo2> entry : m_Map2.entrySet()) {
			task2 = entry.getValue();
			if (task2 != null) {
				try {
					task2.task.syncStop();
					if (Config.logEnabled)
						Logger.debug("TaskID:[" + m_Tid + "] " + "cid:"
								+ entry.getKey() + " "
								+ "HttpMgr DeleteAllConnect!");

				} catch (Exception e) {
					if (Config.logEnabled) {
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						Logger.error("TaskID:[" + m_Tid + "] "
								+ "DeleteAllConnect throw a exception!"
								+ sw.toString());
					}
				}
				m_CidMgr.release(task2.cid);
				task2.task.close();
			}
		}

		m_Map2.clear();
	}

	private void putHttpTask(int cidIndex, TaskInfo3 task) {
		m_Map3.put(cidIndex, task);
	}

	private void putConnect(int cidIndex, TaskInfo2 task) {
		m_Map2.put(cidIndex, task);
	}

	/**
	 * Returns the first transfer in iteration order with no data for over 30 seconds, and drops
	 * the limit to 1 as a side effect.
	 */
	private TaskInfo3 pickTimeoutTask(long time) {
		TaskInfo3 task3 = null;

		for (Map.Entry<Integer, TaskInfo3> entry : m_Map3.entrySet()) {
			task3 = entry.getValue();
			if (task3 != null) {
				if ((time - task3.lastDataTime) > 30 * 1000) {
					if (Config.logEnabled)
						Logger.debug("TaskID:[" + m_Tid + "] " + "cid:"
								+ entry.getKey() + " "
								+ "HttpMgr PickTimeoutHttp!");
					m_ConnNum = 1;
					return task3;
				}
			}
		}

		return null;
	}

	/**
	 * Status 500 is reported under a 10-error policy; 4xx codes other than 408 block the address
	 * outright when no redirect happened, and otherwise use a 10-error policy with one retry;
	 * codes above 500 use a 3-error policy. Other codes change nothing. Returns true whenever the
	 * task is non-null.
	 */
	private boolean handleHttpCode(HttpTask task, String ip, String location,
			int cidIndex, int[] outHttpcode) {
		boolean result = false;
		if (task != null) {
			outHttpcode[0] = task.getStatusCode();
			int redirectCount = task.getRedirectCount();
			if (outHttpcode[0] == 500) {
				m_Host.setErrorPolicy(outHttpcode[0], 10, m_RetryTime);
				m_Host.reportError(ip, outHttpcode[0]);
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
							+ " " + "HttpCode=" + outHttpcode[0] + " " + "ip="
							+ ip + " " + "\u5c1d\u8bd510\u6b21\u540e\u5254\u9664\u6b64IP!");
			} else if (outHttpcode[0] >= 400 && outHttpcode[0] < 500
					&& outHttpcode[0] != 408) {
					if (redirectCount == 0)
						m_Host.blockIp(ip);
					else {
						m_Host.setErrorPolicy(outHttpcode[0], 10, 1);
						m_Host.reportError(ip, outHttpcode[0]);
					}
				
				if (Config.logEnabled)
					Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
							+ " " + "HttpCode=" + outHttpcode[0] + " "
							+ "RedirectDepth:" + redirectCount + " " + "ip="
							+ ip + " " + "\u5254\u9664\u6b64IP!");
			} else {
				if (outHttpcode[0] > 500) {
					m_Host.setErrorPolicy(outHttpcode[0], 3, m_RetryTime);
					m_Host.reportError(ip, outHttpcode[0]);
					if (Config.logEnabled)
						Logger.debug("TaskID:[" + m_Tid + "] " + "cid:" + cidIndex
								+ " " + "HttpCode=" + outHttpcode[0] + " "
								+ "ip=" + ip + " "
								+ "\u964d\u4f4e\u6b64IP\u7684\u8fde\u63a5\u9891\u7387\uff01");
				}
			}
			result = true;
		}
		return result;
	}

	private boolean startHttpMgr() {
		boolean result = false;
		try {
			m_Host.setRetryLimits(3, 3);
			// Without a proxy the host starts on the task URL with the TFW address that
			// startConnect compares against; with one it starts on the proxy host, with no TFW
			// address. A failure leaves 509.
			if (!m_ProxyUsed)
				m_Host.start(m_Url, m_ConnNum, 0, m_Tid, "http://tfw.example", false);
			else
				m_Host.start("http://" + m_ProxyHost, m_ConnNum, 0,m_Tid, null, false);

			result = true;

		} catch (Exception e) {
			if (Config.logEnabled) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger.error("TaskID:[" + m_Tid + "] " + "AsyncStartHttpMgr"
						+ " throw a exception!" + sw.toString());
			}
			m_ErrorCode = 509;
			result = false;
		}

		return result;
	}
}
