package com.qihoo.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * Receives connectivity broadcasts in this process and tells NetworkMonitor's listeners.
 */
public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
    private static Context registeredWith;

    /**
     * Registers once per process. Every process has NetworkMonitor listeners, the daemon process
     * named by the caller among them, so each one registers its own receiver.
     */
    public static synchronized void register(Context context, String daemonProcessName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (registeredWith == app) {
            return;
        }
        registeredWith = app;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(new NetworkChangeBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(new NetworkChangeBroadcastReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtils.isNetworkConnected(true);
        NetworkMonitor.getInstance().notifyNetworkChanged(available);
    }
}
