package com.qihoo.appstore.volley.netmeter;

import android.content.Context;

import com.qihoo.utils.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures the backup IPs of each host by timing a TCP connect to port 80 and reports, per host,
 * the IP that answered fastest. One measurement runs at a time; stop() abandons it.
 */
public class NetMeter {
    private static final String TAG = "NetMeter_Config";
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final NetMeter sInstance = new NetMeter();

    private Thread mThread;

    public interface Callback {
        /**
         * @param targetHostMap host -> fastest reachable IP; hosts none of whose IPs answered are
         *                      left out
         */
        void onResult(Map<String, String> targetHostMap);
    }

    public static NetMeter getInstance() {
        return sInstance;
    }

    /**
     * @param source    host -> (ip -> type) of the IPs to measure
     * @param targetIps IPs recently reselected away from (found bad); they are not measured
     */
    public synchronized void start(final Map<String, Map<String, String>> source, final List<String> targetIps, final Callback callback, Context context) {
        stop();
        mThread = new Thread("NetMeter") {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<String, String>();
                for (Map.Entry<String, Map<String, String>> host : source.entrySet()) {
                    long best = Long.MAX_VALUE;
                    for (String ip : host.getValue().keySet()) {
                        if (isInterrupted()) {
                            return;
                        }
                        if (targetIps != null && targetIps.contains(ip)) {
                            continue;
                        }
                        long cost = connectTime(ip);
                        Logger.debug(TAG, "ping " + host.getKey() + " " + ip + " cost = " + cost);
                        if (cost >= 0 && cost < best) {
                            best = cost;
                            result.put(host.getKey(), ip);
                        }
                    }
                }
                if (!isInterrupted() && callback != null) {
                    callback.onResult(result);
                }
            }
        };
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * @return milliseconds to connect, or -1 when the IP did not answer
     */
    private static long connectTime(String ip) {
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, 80), CONNECT_TIMEOUT_MS);
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
