package com.qihoo.pdown.uitls;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/** Global settings, counters and byte helpers of the download engine. */
public class Config {
	// debug flags (Engine.init sets them together)
	public static boolean debug = false;
	public static boolean debugEnabled = false;
	public static boolean debugLog = false;
	public static boolean debugMode = false;
	public static boolean logEnabled = false;

	// files
	public static String logPath = null;
	public static final String TEMP_SUFFIX = ".temp";
	public static final String META_SUFFIX = ".temp!";
	public static final String CFG_SUFFIX = META_SUFFIX;
	public static final String tempSuffix = TEMP_SUFFIX;
	public static final String metaSuffix = META_SUFFIX;

	// tracker and peers (host and port are settings)
	public static String trackerHost = "tracker.example";
	/** UDP port of the tracker (the tracker host is trackerHost). */
	public static int trackerServerPort = 80;
	public static int trackerPort = 0;
	public static int listenPort = 0;
	public static int mappedPort = 0;
	public static int udpBasePort = 0;
	public static byte[] localAddressBytes = {0, 0, 0, 0};
	public static byte[] trackerIp = new byte[4];
	public static byte[] peerId = new byte[20];
	public static byte[] localPeerId = peerId;
	public static String localIp = "0.0.0.0";
	public static int natType = 0;
	public static int localNatType = 0;
	public static boolean enabled = true;
	public static long lastDnsTime = 0;
	public static boolean sendFailed = false;
	public static String serviceHost = "dns.service.example";
	public static String[] dpuServerUrls = {};

	// network
	public static int networkType = 0;
	public static int netMode = 1;
	public static int natModel = 0;
	/** Global read budget per second of the network loop, in KiB (512 after running out of memory). */
	public static int networkLimitKb = 100 * 1024;
	public static int downloadLimit = 0;
	public static int uploadLimit = 0;
	public static long maxCacheSize = 3 * 1024 * 1024;
	public static long defaultCacheSize = 0;
	public static int cacheSize = 3 * 1024 * 1024;
	public static int cacheCount = 1024;
	public static int bufferSize = 8 * 1024 * 1024;
	public static int recvMode = 0;
	public static boolean inetSocketAddressBlock = false;
	public static int sdkVersion = 0;
	public static int taskCount = 0;
	public static int maxConnect = 5;
	public static int connectLimitMode = 0;
	public static int threadLimit = 100;
	public static int deviceLevel = 100;
	public static int blockPolicy = 0;
	public static int idleTimeoutSec = 0;
	public static int limitSpeed = 100;
	public static boolean fastPeerRequest = true;
	public static int timeout = 10;

	// time
	public static long now = 0;
	public static long tickCount = 0;
	public static long currentTime = 0;

	// memory and statistics
	public static int oomState = 0;
	public static int oomOccurred = 0;
	public static int memoryState = 0;
	public static long oomTime = 0;
	public static long memoryTime = 0;
	public static int lowMemoryCacheSize = 0;
	public static int memoryLimit = 0;
	public static int lowMemoryBlockCount = 0;
	public static int fallbackBufferSize = 0;
	public static int queueUsage = 0;
	public static int queueUsagePercent = 0;
	public static int maxQueueSize = 0;
	public static long peakQueueUsage = 0;
	public static long currentSpeed = 0;
	public static long peakSpeed = 0;
	public static int slowMsgType = 0;
	public static long slowMsgElapsed = 0;
	public static long totalHttpBytes = 0;
	public static long downloadedBytes = 0;
	public static long statS7 = 0;
	public static long statS8 = 0;
	public static long statS12 = 0;
	public static long statS13 = 0;
	public static long statS14 = 0;
	public static SpeedMeter speedCounter = new SpeedMeter();
	public static String lastError = "";
	public static String lastException = "";
	public static int callbackLevel = 0;
	public static boolean discardWrites = false;
	public static boolean deleteMetaOnFinish = true;
	public static boolean removeRestoreFile = true;
	public static boolean stopped = false;
	public static String version = "1.0";
	public static int versionMajor = 1;
	public static int versionMinor = 0;
	public static String source = "";
	public static final int hashLength = 20;

	private static final Set<String> reservedFiles = new HashSet<String>();

	public static long now() {
		now = System.currentTimeMillis();
		return now;
	}

	public static long getTickCount() {
		return System.nanoTime() / 1000000L;
	}

	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000L;
	}

	// big-endian bytes
	public static int readInt(byte[] buf, int off) {
		return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16) | ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
	}

	public static short readShort(byte[] buf, int off) {
		return (short) (((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF));
	}

	public static void writeInt(byte[] buf, int off, int value) {
		buf[off] = (byte) (value >>> 24);
		buf[off + 1] = (byte) (value >>> 16);
		buf[off + 2] = (byte) (value >>> 8);
		buf[off + 3] = (byte) value;
	}

	public static void writeShort(byte[] buf, int off, int value) {
		buf[off] = (byte) (value >>> 8);
		buf[off + 1] = (byte) value;
	}

	public static byte[] intToBytes(int value) {
		byte[] buf = new byte[4];
		writeInt(buf, 0, value);
		return buf;
	}

	public static byte[] longToBytes(long value) {
		byte[] buf = new byte[8];
		writeInt(buf, 0, (int) (value >>> 32));
		writeInt(buf, 4, (int) value);
		return buf;
	}

	/** Length prefix of a peer message. */
	public static int readMessageLength(byte[] buf) {
		return readInt(buf, 0);
	}

	// addresses: an IPv4 address as an int holds the first octet in the high byte
	public static int ipToInt(String ip) {
		try {
			return addressToInt(InetAddress.getByName(ip).getAddress());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String intToIp(int ip) {
		return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	public static int hostToInt(String host) {
		return ipToInt(host);
	}

	public static int addressToInt(byte[] addr) {
		return readInt(addr, 0);
	}

	public static InetAddress toInetAddress(String ip) {
		try {
			return InetAddress.getByName(ip);
		} catch (Exception e) {
			return null;
		}
	}

	public static InetAddress resolveAddress(String ip) {
		return toInetAddress(ip);
	}

	public static int toPort(int port) {
		return port & 0xFFFF;
	}

	public static boolean isSameAddress(InetSocketAddress a, InetSocketAddress b) {
		return a != null && b != null && a.getPort() == b.getPort() && a.getAddress() != null && a.getAddress().equals(b.getAddress());
	}

	public static String getLocalIp(boolean ipv4) {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && (!ipv4 || addr instanceof Inet4Address)) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interface
		}
		return "127.0.0.1";
	}

	// hex and hashes
	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static String toHexString(byte[] data) {
		return data == null ? "" : toHex(data);
	}

	public static byte[] hexToBytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	public static void parseHash(String hex, byte[] out) {
		if (hex == null) {
			return;
		}
		byte[] bytes = hexToBytes(hex);
		System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, out.length));
	}

	public static void computeHash(String hex, byte[] out) {
		parseHash(hex, out);
	}

	/** uTP header checksum: 16-bit sum of the bytes folded to a positive int. */
	public static int checksum(byte[] buf, int off, int len) {
		int sum = 0;
		for (int i = off; i < off + len; i++) {
			sum = (sum * 31 + (buf[i] & 0xFF)) & 0x7FFFFFFF;
		}
		return sum;
	}

	/** Wrap-around compare of 16-bit sequence numbers. */
	public static boolean isSeqLess(int a, int b) {
		return (short) ((a & 0xFFFF) - (b & 0xFFFF)) < 0;
	}

	/** Wrap-around compare of 32-bit time stamps. */
	public static boolean lessThan(int a, int b) {
		return (a - b) < 0;
	}

	/** Piece size for a file: 16 KiB pages, at most about 1024 pieces, power of two from 256 KiB. */
	public static int calcPieceSize(long fileSize) {
		int size = 256 * 1024;
		while ((fileSize + size - 1) / size > 1024 && size < 16 * 1024 * 1024) {
			size *= 2;
		}
		return size;
	}

	public static long calcPieceLength(long fileSize) {
		return calcPieceSize(fileSize);
	}

	public static int getBlockSize(long fileSize) {
		return calcPieceSize(fileSize);
	}

	public static long getMemoryUsed(int kind) {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	public static boolean isBusy() {
		return oomState != 0;
	}

	public static boolean isBandwidthLimited() {
		return networkLimitKb > 0 && currentSpeed > networkLimitKb * 1024L;
	}

	/** The user's download limit in bytes per second, 0 when none is set. */
	public static int getSpeedLimit() {
		return downloadLimit * 1024;
	}

	/** Receive window when a speed limit is set: one second of the limit. */
	public static int getLimitedWindow() {
		return getSpeedLimit();
	}

	public static String encodePath(String path) {
		StringBuilder sb = new StringBuilder();
		for (char c : path.toCharArray()) {
			if (c > 0x7F || c == ' ') {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (Exception e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isEqual(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	public static boolean stringEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Reads a meta file (long length, int pages, int 255, page bitmap, int checksum). Returns 2 with
	 * the page bitmap in data and its length in len[0], 0 when the file is missing or damaged.
	 */
	public static int loadRestoreFile(String path, byte[] data, int[] len, long[] fileSize) {
		File file = new File(path);
		if (!file.exists() || file.length() < 20) {
			return 0;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] all = new byte[(int) raf.length()];
			raf.readFully(all);
			int bitmapLen = all.length - 20;
			byte[] covered = new byte[16 + bitmapLen];
			System.arraycopy(all, 0, covered, 0, covered.length);
			if (readInt(all, all.length - 4) != Checksum.compute(covered) || readInt(all, 12) != 255) {
				return 0;
			}
			fileSize[0] = ((long) readInt(all, 0) << 32) | (readInt(all, 4) & 0xFFFFFFFFL);
			int n = Math.min(bitmapLen, data.length);
			System.arraycopy(all, 16, data, 0, n);
			len[0] = n;
			return 2;
		} catch (Exception e) {
			return 0;
		}
	}

	public static synchronized void reserveFile(String path) {
		reservedFiles.add(path);
	}

	public static synchronized boolean isFileReserved(String path) {
		return reservedFiles.contains(path);
	}

	public static synchronized void releaseFile(String path) {
		reservedFiles.remove(path);
	}
}
