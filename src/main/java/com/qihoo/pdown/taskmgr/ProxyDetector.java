package com.qihoo.pdown.taskmgr;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

/** The system-wide HTTP proxy, if one is set. */
class ProxyDetector {
	private final String host;
	private final int port;

	ProxyDetector(Context context) {
		host = Proxy.getDefaultHost();
		port = Proxy.getDefaultPort();
	}

	public boolean hasProxy() {
		return !TextUtils.isEmpty(host) && port > 0;
	}

	public String getProxyHost() {
		return host;
	}

	public String getProxyPort() {
		return String.valueOf(port);
	}
}
