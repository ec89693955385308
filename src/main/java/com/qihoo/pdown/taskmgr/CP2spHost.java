package com.qihoo.pdown.taskmgr;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Host and IP pool of one HTTP task: the addresses found for the task's host, the errors and bytes
 * each one gave, and which are blocked. pickHost hands out the unblocked address with the fewest
 * errors, round robin among equals.
 */
class CP2spHost {
	enum HOST_POLICY_TYPE {
		HOST_POLICY_360NET
	}

	enum HOST_DL_TYPE {
		HOST_DL_PROXY, HOST_DL_HTTP
	}

	static class HostAttr {
		String url;
		String host;
		int failCount;
	}

	private static class IpEntry {
		String ip;
		int failCount;
		long bytes;
		boolean blocked;
		Map<Integer, Integer> errors = new HashMap<Integer, Integer>();
	}

	private String url;
	private String tfwUrl;
	private String host;
	private int taskId;
	private final Map<String, List<IpEntry>> hosts = new HashMap<String, List<IpEntry>>();
	private final Map<Integer, int[]> errorPolicy = new HashMap<Integer, int[]>();
	private final Set<String> blocked = new HashSet<String>();
	private int perIpLimit = 2;
	private int totalLimit = 5;
	private int maxRetries = 3;
	private int maxRounds = 3;
	private int next = 0;
	private int lastError = 0;

	public void setConnectLimits(int perIp, int total) {
		perIpLimit = perIp;
		totalLimit = total;
	}

	public void setRetryLimits(int retries, int rounds) {
		maxRetries = retries;
		maxRounds = rounds;
	}

	/** Keeps the task url and starts the lookup of its host; the answer comes back through addIps. */
	public void start(String url, int connNum, int flags, int taskId, String tfwUrl, boolean async) throws Exception {
		this.url = url;
		this.tfwUrl = tfwUrl;
		this.host = new URL(url).getHost();
		this.taskId = taskId;
		new DnsResolver().start2(1, taskId, host, null);
	}

	public synchronized boolean pickHost(HOST_POLICY_TYPE policy, HostAttr attr, HOST_DL_TYPE type) {
		if (type == HOST_DL_TYPE.HOST_DL_PROXY && tfwUrl == null) {
			lastError = 208;
			return false;
		}
		List<IpEntry> all = new ArrayList<IpEntry>();
		for (List<IpEntry> list : hosts.values()) {
			all.addAll(list);
		}
		if (all.isEmpty()) {
			lastError = 205;
			return false;
		}
		IpEntry best = null;
		for (int i = 0; i < all.size(); i++) {
			IpEntry entry = all.get((next + i) % all.size());
			if (!entry.blocked && (best == null || entry.failCount < best.failCount)) {
				best = entry;
			}
		}
		if (best == null) {
			lastError = 208;
			return false;
		}
		next++;
		attr.url = type == HOST_DL_TYPE.HOST_DL_PROXY ? tfwUrl : url;
		attr.host = best.ip;
		attr.failCount = best.failCount;
		lastError = 0;
		return true;
	}

	public int getLastError() {
		return lastError;
	}

	public synchronized boolean addIps(String host, String[] ips, int count) {
		List<IpEntry> list = hosts.get(host);
		if (list == null) {
			list = new ArrayList<IpEntry>();
			hosts.put(host, list);
		}
		for (int i = 0; i < count; i++) {
			boolean known = false;
			for (IpEntry entry : list) {
				known |= entry.ip.equals(ips[i]);
			}
			if (!known && ips[i] != null) {
				IpEntry entry = new IpEntry();
				entry.ip = ips[i];
				entry.blocked = blocked.contains(ips[i]);
				list.add(entry);
			}
		}
		if (list.isEmpty()) {
			lastError = 205;
			return false;
		}
		if (allBlocked()) {
			lastError = 208;
			return false;
		}
		return true;
	}

	public synchronized int getIpCount(String host) {
		List<IpEntry> list = hosts.get(host);
		return list == null ? 0 : list.size();
	}

	public synchronized void blockIp(String ip) {
		blocked.add(ip);
		IpEntry entry = find(ip);
		if (entry != null) {
			entry.blocked = true;
		}
	}

	/** An address that gives error code more than limit times is blocked; retries bounds the fail count. */
	public synchronized void setErrorPolicy(int code, int limit, int retries) {
		errorPolicy.put(code, new int[] {limit, retries});
	}

	public synchronized void reportError(String ip, int code) {
		IpEntry entry = find(ip);
		if (entry == null) {
			return;
		}
		entry.failCount++;
		Integer n = entry.errors.get(code);
		n = n == null ? 1 : n + 1;
		entry.errors.put(code, n);
		int[] policy = errorPolicy.get(code);
		if (policy != null && (n > policy[0] || entry.failCount > Math.max(policy[1], maxRetries) * maxRounds)) {
			blockIp(ip);
		}
	}

	public synchronized void addBytes(String ip, int n) {
		IpEntry entry = find(ip);
		if (entry != null) {
			entry.bytes += n;
			entry.failCount = 0;
		}
	}

	/** Blocked addresses stay blocked; with every address blocked the host is looked up again. */
	public synchronized void onTimer() {
		if (allBlocked()) {
			new DnsResolver().start2(1, taskId, host, null);
		}
	}

	/** Fewer connections from now on: one per address. */
	public void decrease() {
		perIpLimit = 1;
		totalLimit = Math.max(1, totalLimit - 1);
	}

	/** True when the pool holds addresses and all of them are blocked. */
	private boolean allBlocked() {
		boolean any = false;
		for (List<IpEntry> list : hosts.values()) {
			for (IpEntry entry : list) {
				if (!entry.blocked) {
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	private IpEntry find(String ip) {
		for (List<IpEntry> list : hosts.values()) {
			for (IpEntry entry : list) {
				if (entry.ip.equals(ip)) {
					return entry;
				}
			}
		}
		return null;
	}
}
