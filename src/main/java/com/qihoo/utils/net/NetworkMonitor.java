package com.qihoo.utils.net;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners, on the main thread, when connectivity changes. The changes come from
 * NetworkChangeBroadcastReceiver, which the Application registers.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkChanged(boolean available);
    }

    private static final NetworkMonitor instance = new NetworkMonitor();
    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void addListener(NetworkListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    void notifyNetworkChanged(boolean available) {
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(available);
        }
    }
}
