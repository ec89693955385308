/*
 * Tracks whether downloads should go through an HTTP proxy and reports the network type to the
 * task manager. start runs once: it halves Config.cacheSize on SDK 10 and below with a 3 MiB
 * floor, and, when given a context, detects the proxy and launches a background ProxyWatcher. The
 * watcher wakes every second, re-detects the proxy after 60 seconds or after requestRefresh, and
 * pushes the network type every 2 seconds while tasks run or every 60 seconds otherwise. Callers
 * read the detected host and port through the getters.
 */
package com.qihoo.pdown.taskmgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Executors;

public class ProxyManager {
	/**
	 * Volatile because the watcher thread writes these fields while other threads read them
	 * through the getters.
	 */
	private volatile boolean useProxy = false;
	private boolean started = false;
	private volatile int proxyPort = 80;
	private volatile String proxyHost = null;
	private boolean disabled = false;
	private boolean stopped;
	/**
	 * Set by requestRefresh and cleared by the watcher right after its next detection.
	 */
	private boolean refreshRequested = false;
	private TaskManager statsReporter = null;
	private Object context;
	/**
	 * Both timers start at construction, so without a request the first refresh waits a full
	 * interval.
	 */
	private long lastRefreshTime = System.currentTimeMillis();
	private long lastCheckTime = this.lastRefreshTime;
	private int natModel = 0;

	public void start(Object context) {
		// Later calls return at once, so the context and the cache adjustment are applied only
		// once.
		if (started)
			return;
		started = true;
		this.context = context;
		Config.sdkVersion = Build.VERSION.SDK_INT;
		if (Config.sdkVersion <= 10) {
			Config.cacheSize /= 2;
			if (Config.cacheSize < 3145728)
				Config.cacheSize = 3145728;
		}
		if (context != null) {
			detectProxy();
			// The executor is not kept, so the watcher thread lives as long as its loop does.
			Executors.newCachedThreadPool().submit(new ProxyWatcher());
		}
	}

	class ProxyWatcher implements Runnable {
		@Override
		public void run() {
			long iter = 0;
			try{
				while (!stopped) {
					// With no tasks the body runs on iterations 0, 1000, 2000 and so on, about
					// every 1000 seconds given the one-second sleep; while any task is active it
					// runs on every iteration.
					if (iter++ % 1000 == 0 || Config.taskCount > 0) {
						long current_ms = System.currentTimeMillis();
						if (current_ms - lastRefreshTime > 60000 || refreshRequested) {
							detectProxy();
							lastRefreshTime = current_ms;
							refreshRequested = false;
						}
						long statsInterval = Config.taskCount > 0 ? 2000
								: 60000;
						// A current time earlier than lastCheckTime also triggers an update,
						// covering a clock that moved backwards.
						if (current_ms - lastCheckTime > statsInterval || current_ms < lastCheckTime) {
							updateNatModel();
							lastCheckTime = current_ms;
						}
					}
					Thread.sleep(((long) (1000)));
				}
			}catch(Exception e){
				if(Config.debug){
					StringWriter stringWriter = new StringWriter();
					e.printStackTrace(new PrintWriter(stringWriter));
					Logger.log("ProxyMgr run exception!" + stringWriter.toString());
				}
			}
		}

	}

	@SuppressLint("NewApi")
	private boolean updateNatModel() {
		if (statsReporter == null) {
			statsReporter = Engine.getTaskMgr();
		}
		if (statsReporter != null) {
			// 0: no network, 4: Wi-Fi, 2: other connection
			int newNatModel = NetworkUtils.isNetworkAvailable((Context) context) ? ( NetworkUtils
					.isWifi((Context) context) ? 4
					: 2) : 0;
			statsReporter.setOption("nat_model", newNatModel);
			if (natModel != newNatModel) {
				natModel = newNatModel;
				detectProxy();
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private boolean detectProxy() {
		try {
			if (context == null)
				return false;
			boolean proxyEnabled = false;
			ProxyDetector proxyDetector = new ProxyDetector(((Context) context));
			if (proxyDetector.hasProxy()) {
				proxyEnabled = true;
				String detectedHost = proxyDetector.getProxyHost();
				int detectedPort = Integer.parseInt(proxyDetector.getProxyPort());
				proxyHost = detectedHost;
				proxyPort = detectedPort;
				useProxy = true;
				if (Config.debug) {
					Logger.log("Use wabProxy: " + proxyHost + " , " + proxyPort);
				}
				return proxyEnabled;
			}

			if (NetworkUtils.isWifi((Context) context)) {
				String wifiProxyHost = null;
				int wifiProxyPort = -1;
				if (Build.VERSION.SDK_INT >= 14) {
					wifiProxyHost = System.getProperty("http.proxyHost");
					String port = System.getProperty("http.proxyPort");
					// A missing port becomes -1, which fails the port > 0 check below.
					wifiProxyPort = Integer.parseInt(port != null ? port : "-1");
				} else {
					wifiProxyHost = Proxy.getHost((Context) context);
					wifiProxyPort = Proxy.getPort((Context) context);
				}
				if (!TextUtils.isEmpty(wifiProxyHost) && wifiProxyPort > 0) {
					proxyEnabled = true;
					if (Config.debug) {
						Logger.log("Use WiFiProxy: " + wifiProxyHost + " , " + wifiProxyPort);
					}
					proxyHost = wifiProxyHost;
					proxyPort = wifiProxyPort;
					useProxy = true;
					return proxyEnabled;
				}
			}
		} catch (Exception ex) {

		}
		useProxy = false;
		proxyPort = 80;
		proxyHost = null;
		return false;
	}

	public void requestRefresh() {
		refreshRequested = true;
	}

	public boolean isProxyEnabled() {
		// Reports false whenever disabled is set, whatever detection found.
		return disabled ? false : useProxy;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyHost() {
		return proxyHost;
	}
}
