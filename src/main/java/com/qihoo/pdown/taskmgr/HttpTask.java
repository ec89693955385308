/*
 * Drives one HTTP download connection over a non-blocking SocketChannel, from URL parsing through
 * connect, request send, response header parsing, redirects and body delivery. initTask parses the
 * URL and asks the network manager for a socket; asyncConnect or onConnected and DNS resolution
 * start the connect, clearInterest marks it done, and onRead or process write the request built by
 * buildHttpHeader or buildFakeHeader. handleEvent then reads into the shared buffer, hands the
 * header to processHttpHeader and passes body bytes through processHttpBody to the task manager.
 * state2 and connState are the shared state that onTimeout and the close paths check. Every
 * failure path ends in disconnect, which reports a numeric reason to the task manager.
 */
package com.qihoo.pdown.taskmgr;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Encoder;
import com.qihoo.pdown.uitls.Logger;
import com.qihoo.pdown.uitls.Timer;

public class HttpTask extends ChannelHandler {
	private int connId;
	private int taskId;

	private String url = new String();
	private String host = new String();// http服务器地址
	private String path = new String();// 下载的url的路径
	private String location = new String();
	private String contentType = new String();

	private int port;// 服务器端口号
	private String remoteAddress2 = new String();
	/**
	 * Request/response phase; onTimeout picks which timeout applies from it, and the close paths
	 * flush buffered body only in eHttpRecvBody.
	 */
	private eHttpSocketState state2 = eHttpSocketState.eHttpInvalid;
	private long connectTimeout = 30000L;
	private long sendTimeout;
	private long recvTimeout;
	private boolean reserved = false;

	private boolean followRedirects = true;
	private Timer pendingTimer = new Timer();// 等待链接定时器
	private Timer connectTimer = new Timer();// 线程链接定时器
	private Timer headerTimer = new Timer();// http头定时器
	private Timer connTimer = new Timer();
	/**
	 * Restarted by setState and after each handled read, so onTimeout measures time since the last
	 * phase change or data.
	 */
	private Timer activityTimer = new Timer();

	private String method = "GET";
	private String requestText = new String();
	private String userAgent = new String();
	private String referer = new String();

	private String originalUrl = new String();
	private StringBuffer pendingSend = new StringBuffer();// 缓存发送的bytebuffer
	private StringBuffer headerBuffer = new StringBuffer();// 缓存http头字符串
	private HttpHeader httpParser = new HttpHeader();

	private boolean rangeSupported = true;
	private long rangeFrom;
	private long rangeTo;

	private long chunkSize = 1024 * 1024;
	private boolean syncStopping = false;
	private boolean proxyKeepAlive = false;

	/**
	 * Counts 301/302/303 hops in a row; a 200 or 206 clears it, and ten hops end the connection.
	 */
	private int redirectCount;
	private long totalSize;
	private long contentLength;
	private long bytesReceived;

	private boolean connected;
	private boolean sendReady;

	private HashMap<String, String> cookies = new HashMap<String, String>();
	// Buffer
	final int bufferSize = 96 * 1024;// 用于存放接收数据brigebuffer
	final byte[] buffer = new byte[bufferSize];// 用于将目标拷贝到buffer中，并可根据buffer中的数据进行下一步操作
	/**
	 * Number of bytes in buffer not yet handled; receive appends at this offset and
	 * processHttpBody sets it back to 0.
	 */
	int bufferLen = 0;
	ByteBuffer readBuffer = ByteBuffer.allocate(64 * 1024);// 非阻塞读取数据

	private eConnState connState = eConnState.eConnInit;
	private TaskManager callback = Engine.getTaskMgr();
	private AsyncNetwork manager = Engine.getNetworkMgr();
	private boolean encrypted = false;// 需要加密数据
	/**
	 * Running count of decrypted bytes, so the XOR key position carries on across reads.
	 */
	private long decodeOffset = 0;
	private String ip = new String();

	// proxy
	private int proxyType = 0;
	private int proxyAuth = 0;
	private String proxyHost = new String();
	private String proxyUser = new String();
	private String proxyPassword = new String();
	private int proxyPort = 0;
	private boolean proxyEnabled = false;

	private volatile int errorCode;
	private int apiError;
	/**
	 * Shared by every instance; it makes each fake request path differ even within one timestamp.
	 */
	static int requestSeq = 0;

	/**
	 * 初始化http任务，解析url并创建socket
	 */
	public boolean initTask(String url, long totalSize, int taskId, int connId, boolean encrypted) {
		// Keeps the URL also in originalUrl, because redirects overwrite url.
		this.totalSize = totalSize;
		this.taskId = taskId;
		this.connId = connId;
		this.url = url;
		originalUrl = url;
		this.encrypted = encrypted;

		// Fields are filled from Engine when the object is built; if either was null then, it is
		// looked up again here.
		if (callback == null) {
			callback = Engine.getTaskMgr();
		}
		if (manager == null) {
			manager = Engine.getNetworkMgr();
		}
		if ((callback == null || manager == null) && Config.debug) {
			Logger.warn("TaskID:[" + taskId + "] cid:" + connId + " Http Init error");
		}
		try {
			URL urlObj = new URL(url);
			host = urlObj.getHost();// 获得主机头
			path = urlObj.getPath();// 获得截掉主机头的剩余部分
			path = Config.encodePath(path);// 改变path
			port = urlObj.getPort();
			String strQuery = urlObj.getQuery();
			if (strQuery != null) {
				path = path + '?' + strQuery;// 获得url参数
			}
		}

		catch (MalformedURLException e) {
			if (Config.debug) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("CHttpSocket Init error:" + errors.toString());
			}
			return false;
		}
		// URL.getPort returns -1 when the URL has no port, so 80 is used.
		if (port == -1) {
			port = 80;
		}
		// The port goes with the host, so a relative Location is made absolute on the same server.
		httpParser.setHost(host + ":" + port);// httpparser保存主机头
		setState(eHttpSocketState.eHttpInit);
		// On success the buffer is emptied and true returned; on failure disconnect reports reason
		// 20102 and false is returned.
		if (!manager.asyncCreateTCPSocket(this)) {
			disconnect(20102, 0);// 出错断开连接
		} else {
			bufferLen = 0;
			return true;
		}

		return false;
	}

	/**
	 * disconnect http job
	 */
	public boolean disconnect(int reason, int apiError) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " Disconnect reason:" + reason + " api_error:" + apiError);
		}

		// Body bytes held back by batched reads are sent on first, so they are not lost when the
		// connection closes.
		if (bufferLen > 0) {
			if (state2 == eHttpSocketState.eHttpRecvBody) {
				byte[] data = new byte[bufferLen];
				if (bufferLen <= buffer.length) {
					System.arraycopy(buffer, 0, data, 0, bufferLen);
					processHttpBody(data, bufferLen);
				}
			}
		}

		close();
		// A connection that finished connecting was already taken off the manager's list in
		// clearInterest.
		if (connState != eConnState.eConnComplete)
			manager.removeTask(this);
		setConnState(eConnState.eConnClosed);
		setState(eHttpSocketState.eHttpInvalid);
		connected = false;
		sendReady = false;
		errorCode = reason;
		this.apiError = apiError;
		// Always returns true; the reason is kept in errorCode and passed to the task manager's
		// error callback.
		callback.onHttpError(this.taskId, this.connId, reason);

		return true;
	}

	public boolean isConnPending() {
		return (connState == eConnState.eConnPending);
	}

	public boolean isConnHalf() {
		return (connState == eConnState.eConnHalf);
	}

	public boolean setUserAgent(String ua) {
		userAgent = ua;
		return true;
	}

	public boolean setReferer(String referer) {
		this.referer = referer;
		return true;
	}

	/**
	 * 设置cookie
	 * 
	 * @param stringCookies
	 *            服务器返回的cookie
	 */
	public boolean addCookies(String stringCookies) {
		// Splits on ';' and each part at its first '=': "a=1; Path=/; b=x=y" stores a=1 and b=x=y
		// and skips Path. Parts over 2048 chars, empty names or values and expires/path/domain
		// attributes are ignored; a repeated name overwrites the earlier value.
		if (stringCookies.length() > 1) {
			String temp = stringCookies.trim();
			String[] parts = temp.split(";");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i] == null || parts[i].length() > 2048) {
					continue;
				}
				String[] cookie = parts[i].trim().split("=", 2);
				if (cookie.length == 2) {
					if (cookie[1] != null && cookie[0] != null) {
						String lowerCookies = cookie[0].toLowerCase();
						if (lowerCookies.length() == 0 || cookie[1].length() == 0 || Config.isEqual(lowerCookies, "expires") || Config.isEqual(
								lowerCookies, "path") || Config.isEqual(lowerCookies, "domain")) {
							continue;
						}
						cookies.put(cookie[0], cookie[1]);
					}
				}
			}
		}
		return true;
	}

	public void asyncConnect(String ip) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " AsyncConnect:" + ip + "");
		}

		// 加密连接单独处理，强制用IP下载
		if (encrypted) {
			this.ip = ip;
			port = 80;
		}

		remoteAddress2 = ip;// 远程ip地址
		if (proxyEnabled)
			port = proxyPort;
		// When the flag is set, the InetSocketAddress(String, int) constructor is used, which may
		// resolve the name itself.
		if (Config.inetSocketAddressBlock) {
			remoteAddress = new InetSocketAddress(ip, port);
		} else {
			long time = 0;
			if (Config.sdkVersion <= 10) {
				time = System.currentTimeMillis();
			}
			// Builds the address from four dotted parts so InetAddress.getByAddress needs no
			// lookup; anything other than four parts returns before connecting.
			String ips[] = ip.split("\\.");
			if (ips.length != 4) {
				if (Config.debug)
					Logger.error("AsyncConnect host ip error");
				return;
			}
			byte[] ipsB = new byte[4];
			for (int i = 0; i < 4; i++) {
				ipsB[i] = (byte) (Integer.parseInt(ips[i]) & 0xff);
			}
			try {
				// IP地址的长度不合法时抛出UnknownHostException
				remoteAddress = new InetSocketAddress(InetAddress.getByAddress(ipsB), port);
			} catch (UnknownHostException e) {
				if (Config.debug) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("AsyncConnect getByAddress  exception!" + errors.toString());
				}

			}
			// If building the address took over 3000 ms, the global flag is set so later calls
			// take the constructor path.
			if (Config.sdkVersion <= 10) {
				if (System.currentTimeMillis() - time > 3000L) {
					if (Config.debug) {
						Logger.error("AsyncConnect Base.InetSocketAddressBlock set to true");
					}
					Config.inetSocketAddressBlock = true;
				}
			}
		}

		manager.asyncConnect(this);
	}

	public boolean syncStop() {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " SyncStopHttp begin");
		}
		Timer nTicks = new Timer();
		// Setting this first makes setInterest skip draining the socket and the abort checks while
		// the socket is being closed.
		syncStopping = true;
		boolean ok = manager.syncCloseSocket(this);
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " SyncStopHttp end tick:" + nTicks.elapsed());
		}
		return ok;
	}

	public boolean resetTimer() {
		activityTimer.reset();
		return true;
	}

	/**
	 * Range bounds are kept for the header and for computing each block's file offset; a failed
	 * header build reports 20401 and a failed send reports 20102.
	 */
	public boolean asyncDownload(long from, long to, boolean isResume) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " AsyncStartDownload From:" + from + " To:" + to + "");
		}
		rangeFrom = from;
		rangeTo = to;
		if (!buildHttpHeader()) {
			if (Config.debug)
				Logger.warn("TaskID:[" + taskId + "] cid:" + connId + " AsyncSendMsg BuildHttpHeader failed!");
			disconnect(20401, 0);
		} else {
			if (Config.debug)
				Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " AsyncSendMsg AsyncSendMsg:");
			boolean result = manager.asyncSendMsg(this, requestText.getBytes());
			if (!result) {
				if (Config.debug)
					Logger.warn("TaskID:[" + taskId + "] cid:" + connId + " AsyncSendMsg AsyncSendMsg failed!");
				disconnect(20102, 0);
			} else {
				return true;
			}
		}
		return false;
	}

	private boolean buildHttpHeader() {
		boolean success = false;
		if (encrypted) {
			return buildFakeHeader();
		}
		requestText = "";
		if (path.length() == 0) {
			path = "/";
		}
		// Through a proxy the request line carries the absolute URL; otherwise only the path and
		// query are sent.
		if (proxyEnabled) {// 当使用代理时需要提供完整的url

			requestText += String.format("%s %s HTTP/1.1\r\n", this.method, url);
		} else {
			requestText += String.format("%s %s HTTP/1.1\r\n", this.method, path);
		}
		requestText += String.format("Accept: */*\r\n");// 返回内容的可接受的类型
		if (userAgent.length() > 0) {
			requestText += String.format("User-Agent: %s\r\n", userAgent);// 浏览器类型
		} else {
			requestText += String.format("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)\r\n");
		}
		requestText += String.format("Host: %s\r\n", host);// 请求的主机
		// With from=1048576 and to=2097152, the span is over 32 KB, so "bytes=1048576-2097151" is
		// sent, since rangeTo is exclusive. A short span, an unknown end or no range support sends
		// "bytes=1048576-" instead, and from=0 sends no Range at all.
		if (rangeFrom > 0) {
			if (rangeTo != -1 && rangeTo != 0 && rangeSupported && ((rangeTo - rangeFrom) > 32 * 1024)) {
				requestText += String.format("Range: bytes=%d-%d\r\n", rangeFrom, rangeTo - 1);
			} else {
				requestText += String.format("Range: bytes=%d-\r\n", rangeFrom);
			}
		}
		requestText += String.format("Connection: Close\r\n");
		if (referer.length() > 0) {
			requestText += String.format("Referer: %s\r\n", referer);
		}
		// Cookies gathered by addCookies are joined as "name=value; name=value" in HashMap order.
		if (cookies.size() > 0) {
			String cookieText = new String();
			for (Map.Entry<String, String> c : cookies.entrySet()) {
				if (cookieText.length() > 0) {
					cookieText += "; ";
				}
				cookieText += c.getKey() + "=";
				cookieText += c.getValue();
			}
			requestText += String.format("Cookie: %s\r\n", cookieText);
		}
		requestText += String.format("Cache-Control: no-cache\r\n");
		requestText += String.format("\r\n");
		success = true;
		return success;
	}

	/**
	 * http头协议 假http头协议
	 */
	private boolean buildFakeHeader() {
		boolean success = false;
		requestText = "";

		String strTime = "";
		String strRange = "";

		// The path is the timestamp followed by the running sequence number, so each request line
		// is distinct.
		requestText += String.format("%s /%d%d.html HTTP/1.1\r\n", method, Config.getTimestamp(), requestSeq++);
		requestText += String.format("Accept: */*\r\n");
		if (userAgent.length() > 0) {
			requestText += String.format("User-Agent: %s\r\n", userAgent);
		} else {
			requestText += String.format("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)\r\n");
		}

		String temp = new String();
		Random random = new Random(System.currentTimeMillis());
		// nextInt() % 5 lies in -4..4, so the name has 3 to 11 letters. Each char is 110 plus
		// -12..12, giving codes 98..122 ('b' to 'z'), followed by ".com".
		int len = 7 + (random.nextInt() % 5);
		for (int i = 0; i < len; i++) {
			temp += (char) (97 + 13 + (random.nextInt() % 13));
		}
		temp += ".com";
		requestText += String.format("Host: %s\r\n", temp);

		// cookie里携带加密的url和range
		strRange = "Cookie: MQHPUQWE=" + Encoder.encode(url.getBytes());
		strRange += ";";
		if (rangeTo != -1 && rangeTo != 0) {
			strTime = String.format("Range: bytes=%d-%d", rangeFrom, rangeTo - 1);
		} else {
			strTime = String.format("Range: bytes=%d-", rangeFrom);
		}

		strRange += "NRHPRASD=" + Encoder.encode(strTime.getBytes());
		strRange += ";";
		requestText += String.format("%s\r\n", strRange);

		if (proxyKeepAlive) {
			requestText += String.format("Proxy-Connection: keep-alive\r\n");
		} else {
			requestText += String.format("Connection: Close\r\n");// 此次请求为断开连接
		}
		if (referer.length() > 0) {
			requestText += String.format("Referer: %s\r\n", referer);
		}
		requestText += String.format("Cache-Control: no-cache\r\n");
		requestText += String.format("\r\n");

		success = true;
		return success;
	}

	/**
	 * 解密数据
	 * 
	 * @param buffer
	 *            发送过来的数据
	 * @param length
	 *            数据长度
	 * @return 返回解密结果
	 */
	private int decodeData(byte[] buffer, int length) {
		int result = 0;

		if (encrypted) {
			String strKey = httpParser.getCookieToken();
			// The key must be 32 hex chars, which gives 16 bytes; any other length returns -1, and
			// processHttpBody then drops the block.
			if (strKey.length() != 32) {
				Logger.error("DecodeData error:" + strKey);
				result = -1;
			} else {
				byte[] keys = Config.hexToBytes(strKey);
				for (int i = 0; i < length; i++) {
					// The key index carries on from decodeOffset; with decodeOffset=20, the first
					// byte here uses keys[4].
					buffer[i] = (byte) (buffer[i] ^ keys[(int) ((decodeOffset + i) % 16)]);
				}
				decodeOffset += length;
				result = length;
			}

		}
		return result;
	}

	/**
	 * Returns 0 until a full header has been parsed or when it had no Content-Length.
	 */
	public long getContentLength() {
		if (httpParser.isParsed() && httpParser.hasContentLength()) {
			return httpParser.getContentLength();
		}
		return 0;
	}

	public int getStatusCode() {
		if (httpParser.isParsed()) {
			return httpParser.getStatusCode();
		}
		return 0;
	}

	/**
	 * 此次下载重定向次数
	 */
	public int getRedirectCount() {
		return redirectCount;
	}

	/**
	 * do close socket
	 * 
	 * @param reason
	 *            程序改变关闭原因
	 */
	@Override
	public void setInterest(int reason) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " OnClose");
		}
		// Used below as both the drain chunk size and the loop condition, so the loop runs at
		// least once.
		int length = 64 * 1024;// 同时有长度，每次读取数据都是缓存使用了
		if (bufferLen > 0) {
			if (state2 == eHttpSocketState.eHttpRecvBody) {
				byte[] data = new byte[bufferLen];
				if (bufferLen <= buffer.length) {
					System.arraycopy(buffer, 0, data, 0, bufferLen);
					processHttpBody(data, bufferLen);
				}
			}
		}

		if (connState != eConnState.eConnComplete)
			manager.removeTask(this);

		// closed makes this body run only once, even if the close is signalled again.
		if (!closed) {
			if (!syncStopping) {
				// On a normal close with nothing buffered, the socket is drained until receive
				// returns 0 or less, and each chunk is delivered at rangeFrom + bytesReceived.
				if (reason == 0) {
					if (bufferLen == 0) {
						if (state2 == eHttpSocketState.eHttpRecvBody) {
							byte[] data = new byte[length];
							while (length > 0) {
								length = receive(data);
								if (length > 0) {
									long offset = rangeFrom + bytesReceived;
									bytesReceived += length;
									callback.onHttpBlockData(taskId, connId, offset, length, data);
									bufferLen = 0;
								}
							}
							// An abort is reported if the end falls short of rangeTo, short of
							// totalSize when that is known, or if no body bytes arrived.
							if (rangeTo > 0 && (rangeFrom + bytesReceived) <= rangeTo) {
								callback.onHttpAbort(taskId, connId, 0);
							} else if (totalSize > 0 && (rangeFrom + bytesReceived) < totalSize) {
								callback.onHttpAbort(taskId, connId, 0);
							} else if (bytesReceived == 0) {
								callback.onHttpAbort(taskId, connId, 0);
							}
						}
					}
				}
			}
			if (!connected) {
				connectTimer.stop();
				pendingTimer.stop();
				connTimer.stop();
			}
			eHttpSocketState oldState = state2;
			setConnState(eConnState.eConnClosed);
			setState(eHttpSocketState.eHttpInvalid);

			connected = false;
			sendReady = false;

			// A connection that was still in a live phase is also reported as an error, with
			// reason 20305 and the close reason.
			if (oldState != eHttpSocketState.eHttpInvalid)
				disconnect(20305, reason);
			closed = true;
		}

	}

	/**
	 * 连接完成回调
	 * 
	 * @param reason
	 */
	@Override
	public void clearInterest(int reason) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " OnConnect");
		}

		// Leaving the manager's connect list and calling scheduleTasks lets a pending connection
		// start in this one's place.
		if (!closed) {
			connectTimer.stop();
			setConnState(eConnState.eConnComplete);
			manager.removeTask(this);// 链接更新了
			manager.scheduleTasks();

			if (reason != 0) {
				disconnect(20303, reason);
			} else {
				connected = true;
				setState(eHttpSocketState.eHttpConnected);// 状态：链接成功
				// The connect status is reported only for the first connection, not for
				// connections opened by a redirect.
				if (redirectCount == 0) {
					callback.onConnectStatus(this.taskId, this.connId);
				}

			}
		}

	}

	/**
	 * 接收数据回调，先处理http头，再处理http体
	 */
	@Override
	public int handleEvent(int event) {
		int headLen = 0;
		int result = -1;
		if (closed) {
			result = 0;
		} else {
			int bodyLen;
			try {
				int length = receive(buffer);
				// 接收包体时小块数据先缓存，攒够后再处理
				if (Config.recvMode == 4 && state2 == eHttpSocketState.eHttpRecvBody && bufferLen < 32 * 1024 && length > 0
						&& bytesReceived + bufferLen != contentLength && length > 0 && activityTimer.elapsed() < 500L) {
					return length;
				}
				// receive returns -1 at end of stream and -2 on an exception, so both close the
				// connection with that value.
				if (length <= 0) {
					disconnect(20301, length);
					return result;
				}
				int total = bufferLen;
				if (state2 == eHttpSocketState.eHttpRecvHeader) {
					// 查找http头结束标记
					byte[] headerEnd = "\r\n\r\n".getBytes();
					// Scans buffer from 0 for CRLFCRLF; passing total - 4 means the header is not
					// complete yet.
					while (true) {
						if (headLen > total - headerEnd.length) {
							headLen = -1;
							break;
						}
						if (buffer[headLen] == headerEnd[0] && buffer[headLen + 1] == headerEnd[1] && buffer[headLen + 2] == headerEnd[2]
								&& buffer[headLen + 3] == headerEnd[3]) {
							break;
						}
						headLen++;
					}
					if (headLen > -1) {
						int headSize = headLen + 4;
						Charset charset = Charset.forName("UTF-8");
						ByteBuffer byteBuffer = ByteBuffer.allocate(headSize);
						byteBuffer.put(buffer, 0, headSize);
						((Buffer) byteBuffer).flip();
						CharBuffer charBuffer = charset.decode(byteBuffer);
						headLen = processHttpHeader(charBuffer.array(), charBuffer.array().length);
						// The header size, including the blank line, becomes the body's start in
						// buffer unless the parser returned 1 to 3 while in the body state.
						if (headLen <= 0 || headLen >= 4 || state2 != eHttpSocketState.eHttpRecvBody) {
							headLen = headSize;
						}
					} else {
						// With no header end yet, more than 10240 bytes ends the connection;
						// otherwise headLen = total makes bodyLen 0 and the bytes stay buffered
						// for the next read.
						if (total > 10240) {
							disconnect(20301, total);
							if (Config.debug) {
								Logger.error("TaskID:[" + taskId + "] OnReceive headLen error len:" + total);
							}
							return result;
						}
						headLen = total;
					}
					// bufferLen is cleared once the body starts, but the body bytes already read
					// are still copied out below from offset headLen.
					if (state2 == eHttpSocketState.eHttpRecvBody) {
						bufferLen = 0;
					}
					if (Config.debug) {
						Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " ProcessHttpHeader:" + state2);
					}
				}
				bodyLen = total - headLen;
				if (bodyLen < 0 && Config.debug) {
					Logger.error("TaskID:[" + taskId + "] ProcessHttpHeader error headLen:" + headLen + "nRet:" + bodyLen
							+ "length:" + buffer.length);
				}
				if (state2 == eHttpSocketState.eHttpRecvBody && bodyLen > 0) {
					byte[] data = new byte[bodyLen];
					if (headLen + bodyLen <= buffer.length && headLen >= 0) {
						System.arraycopy(buffer, headLen, data, 0, bodyLen);
						if (processHttpBody(data, bodyLen) == -1) {
							if (Config.debug) {
								Logger.error("TaskID:[" + taskId + "] OnReceive ProcessHttpBody error");
							}
							disconnect(20301, bodyLen);
							return result;
						}
					} else if (Config.debug) {
						Logger.error("TaskID:[" + taskId + "] OnReceive headLen:" + headLen + "nRet:" + bodyLen
								+ "length:" + buffer.length);
					}
				}
			} catch (OutOfMemoryError e) {
				Config.cacheSize = 3 * 1024 * 1024;
				Config.cacheCount = 512;
				if (Config.debug) {
					Logger.error("OnReceive OutOfMemoryError");
				}
				bodyLen = -1;
			}
			activityTimer.start();
			result = bodyLen;
		}
		return result;
	}

	/**
	 * 解析http头，返回包体在缓存中的起始位置
	 */
	private int processHttpHeader(char[] header, int length) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " ProcessHttpHeader");
		}
		// Header text is added to headerBuffer, so a header split across calls is parsed as a
		// whole.
		headerBuffer.append(header, 0, length);
		if (headerBuffer.length() > 5 && !headerBuffer.substring(0, 5).equalsIgnoreCase("HTTP/")) {
			disconnect(20501, 0);
		} else if (!httpParser.parseHeaders(headerBuffer.toString().toCharArray(), headerBuffer.length())) {
			disconnect(20501, 0);
		} else if (!httpParser.isParsed()) {
			// A header still incomplete after 65536 chars ends the connection; otherwise 0 is
			// returned to wait for more.
			if (headerBuffer.length() > 65536) {
				disconnect(20501, 0);
			} else {
				length = 0;
			}
		} else {
			contentLength = httpParser.getContentLength();
			// For a 206 with Content-Length, the range bounds come from the response, so offsets
			// follow what the server sent.
			if (httpParser.getStatusCode() == 206 && httpParser.hasContentLength()) {
				rangeFrom = httpParser.getRangeStart();
				rangeTo = httpParser.getRangeEnd();
			}
			location = httpParser.getLocation();
			this.contentType = httpParser.getContentType();
			connTimer.stop();
			headerTimer.stop();
			int statusCode = httpParser.getStatusCode();
			// Only 200, 206, 301, 302, 303, 304 and 307 go on. A 407 is passed to the task manager
			// without disconnecting, and any other status disconnects with 20502 and the code.
			if (statusCode != 200 && statusCode != 206 && statusCode != 301 && statusCode != 302 && statusCode != 303
					&& statusCode != 304 && statusCode != 307) {
				if (statusCode == 407) {
					callback.onHttpData(taskId, connId, statusCode);
				} else {
					disconnect(20502, statusCode);
				}
			} else {
				setState(eHttpSocketState.eHttpRecvBody);
				callback.onHttpData(taskId, connId, statusCode);
				// Only 301, 302 and 303 are followed here; 307 and 304 go on like a normal
				// response.
				if (statusCode != 301 && statusCode != 302 && statusCode != 303) {
					if (statusCode == 200 || statusCode == 206) {
						redirectCount = 0;
					}
				} else {
					redirectCount++;
					if (redirectCount >= 10) {
						disconnect(20503, 0);
						return length;
					}
					if (httpParser.getLocation().length() <= 0) {
						disconnect(20505, 0);
						return length;
					}
					String[] cookie = new String[1];
					// Only the first Set-Cookie value is taken, so it is sent on the redirected
					// request.
					if (httpParser.getHeaderValues("Set-Cookie", cookie)) {
						addCookies(cookie[0]);
					}
					if (!followRedirects) {
						callback.onHttpData(taskId, connId, statusCode);
						disconnect(20502, statusCode);
						return length;
					}
					onRedirect();
				}
				String transferEncoding = httpParser.getTransferEncoding();
				String contentEncoding = httpParser.getContentEncoding();
				// Chunked or gzip bodies end the connection with 20506 unless this response was a
				// redirect.
				if (!transferEncoding.startsWith("chunked") && !contentEncoding.startsWith("gzip") || redirectCount != 0) {
					// Gives the body's start in this chunk: header length minus chars buffered by
					// earlier calls. A 300-char header received in one call returns 300.
					length = httpParser.getHeaderLength() - (headerBuffer.length() - length);
				} else {
					disconnect(20506, 0);
				}
			}
		}
		return length;
	}

	/**
	 * 处理重定向，重新建立连接
	 */
	private boolean onRedirect() {
		boolean success = false;
		String newUrl = httpParser.getLocation();
		// HTTPS targets end the connection with 20103, since only plain TCP is used.
		if (newUrl.toLowerCase().startsWith("https:")) {
			disconnect(20103, 0);
		} else {
			if (Config.debug) {
				Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " OnRedirect:" + newUrl);
			}
			// Request, send queue, header text and parser are cleared and the socket closed, so
			// the next response is parsed from scratch.
			requestText = "";
			pendingSend.delete(0, pendingSend.length());
			headerBuffer.delete(0, headerBuffer.length());
			httpParser.reset();
			manager.closeSocket(this);
			bufferLen = 0;
			try {
				URL urlObj = new URL(newUrl);
				url = newUrl;
				host = urlObj.getHost();
				path = urlObj.getPath();
				remoteAddress2 = host;
				path = Config.encodePath(path);
				port = urlObj.getPort();
				String strQuery = urlObj.getQuery();
				if (strQuery != null) {
					path = path + "?" + strQuery;
				}
			} catch (MalformedURLException e) {
				if (Config.debug) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("CHttpSocket OnRedirect error:" + errors.toString());
				}
			}
			if (port == -1) {
				port = 80;
			}
			// The parser gets the redirect's own host before host is replaced by the
			// encrypted-mode IP or the proxy below.
			httpParser.setHost(host + ":" + port);
			url = newUrl;
			if (!manager.createTcpSocket(this)) {
				disconnect(20102, 0);
			} else {
				buildHttpHeader();
				// The request is queued in pendingSend instead of being sent now; process writes
				// it once the new socket is connected and writable.
				pendingSend.append(requestText.toCharArray());
				if (encrypted) {
					host = ip;
					port = 80;
				}
				if (proxyEnabled) {
					host = proxyHost;
					port = proxyPort;
				}
				// A dotted IPv4 host connects at once; a name goes to DnsResolver, which calls
				// onResolved with the result.
				if (host.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
					remoteAddress2 = host;
					String ips[] = host.split("\\.");
					byte[] ipsB = new byte[4];
					for (int i = 0; i < 4; i++) {
						ipsB[i] = (byte) (Integer.parseInt(ips[i]) & 0xff);
					}
					try {
						remoteAddress = new InetSocketAddress(InetAddress.getByAddress(ipsB), port);
					} catch (UnknownHostException e) {
						if (Config.debug) {
							StringWriter errors = new StringWriter();
							e.printStackTrace(new PrintWriter(errors));
							Logger.error("OnRedirect getByAddress  exception!" + errors.toString());
						}
					}
					if (Config.debug) {
						Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " OnRedirect Connect");
					}
					manager.connect(this);
				} else {
					// 域名需要先做dns解析
					new DnsResolver().start2(2, taskId, host, this);
				}
				setState(eHttpSocketState.eHttpConnecting);
				success = true;
			}
		}
		return success;
	}

	/**
	 * 处理http包体，必要时先解密再写入
	 */
	private int processHttpBody(byte[] data, int length) {
		long from = this.rangeFrom;
		long offset = bytesReceived + from;
		// bytesReceived advances even when decryption fails, so offsets stay aligned with the
		// stream.
		bytesReceived += length;
		if (encrypted && decodeData(data, length) == -1) {
			length = -1;
		} else {
			callback.onHttpBlockData(taskId, connId, offset, length, data);
			bufferLen = 0;
		}
		return length;
	}

	public int receive(byte[] data) {// 接收数据
		int length = -1;
		try {
			SocketChannel channel = (SocketChannel) super.channel;
			((Buffer) readBuffer).clear();
			// channel.read returns -1 at end of stream and 0 when no data is waiting on a
			// non-blocking channel.
			length = channel.read(readBuffer);
			if (length > 0) {
				((Buffer) readBuffer).flip();
				// A read that would overrun data past bufferLen returns -1 instead of copying.
				if ((length > (data.length - bufferLen))) {
					if (Config.debug) {
						Logger.error("Receive Len error!");
					}
					length = -1;
				} else {
					readBuffer.get(data, bufferLen, length);
					bufferLen += length;
				}
			}
			return length;
		} catch (Exception e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			if (Config.debug) {
				Logger.warn("CHttpSocket Receive error:" + errors.toString());
			}
			// Any exception is reported as -2, which callers tell apart from end of stream.
			length = -2;
		}
		return length;
	}

	@Override
	public int onRead(byte[] data) {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " OnAsyncSend");
		}

		// Starts the header timer, then tries to write the whole request; on partial writes the
		// rest is queued for process.
		if (!closed) {
			headerTimer.start();
			pendingSend.delete(0, pendingSend.length());// 清空待发送数据
			setState(eHttpSocketState.eHttpSendRequest);// 发送请求状态
			int length = send(data);// 发送请求
			if (length < 0) {// 说明出错
				disconnect(20302, length);
			} else if (length == data.length) {// 如果发送了所有的数据
				setState(eHttpSocketState.eHttpRecvHeader);
			} else if (length < data.length) {

				// Unsent bytes are turned back into chars so they join pendingSend, which process
				// sends later.
				Charset charset = Charset.forName("UTF-8");
				ByteBuffer byteBuffer = ByteBuffer.allocate(data.length - length);
				byteBuffer.put(data, length, data.length - length);
				((Buffer) byteBuffer).flip();
				CharBuffer charBuffer = charset.decode(byteBuffer);
				char[] temp = charBuffer.array();
				pendingSend.append(temp);
			}
		}
		return 0;
	}

	public int send(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		int length = 0;// 发送的数据长度
		// Loops until the buffer is drained; a write of 0 bytes just loops again. An IOException
		// returns -1 even after a partial write.
		while (buf.hasRemaining()) {
			SocketChannel channel = (SocketChannel) super.channel;
			try {
				int temp = channel.write(buf);
				length = temp > 0 ? length + temp : length;
				continue;
			} catch (IOException e) {
				if (Config.debug) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					Logger.error("CHttpSocket Send error:" + errors.toString());
				}
				length = -1;
			}
			break;
		}

		return length;
	}

	@Override
	public int process(int event) {
		int returnValue = 0;
		if (!closed) {
			sendReady = true;
			if (connected) {
				// Called when the socket can be written; a queued request is sent once connected.
				if (pendingSend.length() != 0) {
					setState(eHttpSocketState.eHttpSendRequest);
					if (Config.debug) {
						Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " Send request");
					}
					int nEvent = send(pendingSend.toString().getBytes());
					if (nEvent < 0) {
						disconnect(20302, nEvent);
					} else if (nEvent >= pendingSend.toString().length()) {
						setState(eHttpSocketState.eHttpRecvHeader);
						pendingSend.delete(0, pendingSend.length());
					} else {
						pendingSend = pendingSend.delete(0, nEvent);
						// -1 tells the caller that data is still queued.
						returnValue = -1;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * 设置下载状态
	 */
	public boolean setState(eHttpSocketState state) {
		this.state2 = state;
		// Every phase change restarts the activity timer, so each phase's timeout counts from its
		// own start.
		activityTimer.start();
		return true;
	}

	public boolean retryConnect() {
		if (Config.debug) {
			Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " RetryConnect");
		}

		boolean success = false;
		setState(eHttpSocketState.eHttpConnecting);
		// Used for a connection left pending in onConnected; a negative result from the manager
		// reports 20303.
		int ret = manager.connect(this);

		if (ret < 0) {
			success = disconnect(20303, 0);
		} else {
			setConnState(eConnState.eConnHalf);
			pendingTimer.stop();
			connectTimer.start();
			success = true;
		}
		return success;
	}

	/**
	 * 设置连接状态
	 * 
	 * @param connState
	 */
	public void setConnState(eConnState connState) {
		this.connState = connState;
	}

	/**
	 * 地址就绪后发起连接，或者进入等待队列
	 */
	@Override
	public void onConnected(InetSocketAddress remoteAddr) {
		if (!closed) {
			// A dotted IPv4 address is connected at once, or left pending if the manager's
			// connection limit is reached; retryConnect starts it later.
			if (remoteAddress2.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				manager.addTask(this);
				if (!manager.isTaskLimitReached()) {
					// 加入总队列
					if (Config.debug) {
						Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " Connect");
					}
					connectTimer.start();
					connTimer.start();
					manager.connect(this);
					setConnState(eConnState.eConnHalf);
					setState(eHttpSocketState.eHttpConnecting);
				} else {
					if (Config.debug) {
						Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " eConnPending");
					}
					setConnState(eConnState.eConnPending);// 加入等待队列
					pendingTimer.start();
				}
			} else {
				// A host name is resolved first through connect, and onResolved then connects.
				if (remoteAddress2.length() > 0) {
					manager.addTask(this);
					connect(remoteAddress2, port);
					setConnState(eConnState.eConnHalf);
				}
			}
		}
	}

	/**
	 * 检查状态，是否需要失败关闭
	 */
	@Override
	public int onTimeout(long nowMsec) {
		long time = activityTimer.elapsed();
		if (state2 == eHttpSocketState.eHttpConnecting) {
			// connectTimeout defaults to 30000 ms; send and receive timeouts stay 0, which turns
			// them off, until setTimeouts sets them.
			if (connectTimeout > 0 && time > connectTimeout) {
				if (Config.debug)
					Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " Disconnect Ontimer");
				disconnect(20201, 0);
			}
		} else if (state2 == eHttpSocketState.eHttpConnected) {

		} else if (state2 == eHttpSocketState.eHttpSendRequest) {
			if (sendTimeout > 0 && time > sendTimeout) {
				disconnect(20203, 0);
			}
		} else if (state2 == eHttpSocketState.eHttpRecvHeader) {
			if (recvTimeout > 0 && time > recvTimeout) {
				disconnect(20204, 0);
			}
		}
		// Body bytes held back by batched reads are flushed here when no further read arrives; a
		// failed decrypt reports 20508.
		if (state2 == eHttpSocketState.eHttpRecvBody) {
			if (bufferLen > 0) {
				byte[] data = new byte[bufferLen];
				if (bufferLen <= buffer.length) {
					System.arraycopy(buffer, 0, data, 0, bufferLen);
					int nRet = processHttpBody(data, bufferLen);
					if (nRet == -1) {
						disconnect(20508, 0);
						return 0;
					}
				}
			}
			if (recvTimeout > 0 && time > recvTimeout) {
				disconnect(20205, 0);
			}
		}
		return 0;
	}

	public void setTimeouts(int connectTimeout, int sendTimeout, int recvTimeout) {
		this.connectTimeout = connectTimeout;
		this.sendTimeout = sendTimeout;
		this.recvTimeout = recvTimeout;
	}

	public String getUrl() {
		return url;
	}

	public String getLocation() {
		return location;
	}

	public String getContentType() {
		return contentType;
	}

	public int getApiError() {
		return apiError;
	}

	/**
	 * 域名需要先做dns解析，结果经onResolved发起连接
	 */
	@Override
	public int connect(String address, int port) {
		// The port is stored because onResolved builds the address from this.port once the lookup
		// finishes.
		this.port = port;
		new DnsResolver().start2(2, taskId, address, this);
		return 0;
	}

	/**
	 * dns解析成功回调方法
	 */
	@Override
	public int onResolved(java.net.InetAddress[] hosts) {
		// Only the first resolved address is used; an empty result or a closed handler does
		// nothing.
		if (!closed && hosts.length > 0) {
			remoteAddress2 = hosts[0].getHostAddress();
			remoteAddress = new InetSocketAddress(hosts[0], port);

			if (Config.debug)
				Logger.debug("TaskID:[" + taskId + "] cid:" + connId + " OnDns Connect:" + remoteAddress2);
			manager.connect(this);
		}
		return 0;
	}

	public void setProxy(int proxyType, int proxyAuth, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
		// A null host turns the proxy off but keeps the earlier values. Otherwise buildHttpHeader
		// writes absolute URLs and asyncConnect and onRedirect use the proxy port.
		if (proxyHost == null) {
			proxyEnabled = false;
		} else {
			proxyEnabled = true;
			this.proxyType = proxyType;
			this.proxyAuth = proxyAuth;
			this.proxyHost = proxyHost;
			this.proxyUser = proxyUser;
			this.proxyPassword = proxyPassword;
			this.proxyPort = proxyPort;
		}
	}
}
