package com.qihoo.appstore.downloadshell.compat.installsecurity.vpn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Local VPN that takes the traffic of the packages in "vpn_route" while an install runs, and
 * broadcasts its state ("Connected"/"Disconnected" in extra_info) to the install screen.
 */
public class LocalVPNService extends VpnService {
    public static final String ACTION_START = "com.qihoo.appstore.installsecurity.vpn.LocalVPNService.ACTION_START";
    public static final String ACTION_STOP = "com.qihoo.appstore.installsecurity.vpn.LocalVPNService.ACTION_STOP";
    public static final String VPN_STATE = "com.qihoo.appstore.installsecurity.vpn.LocalVPNService.VPN_STATE";

    private ParcelFileDescriptor vpnInterface;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            startVpn(intent.getStringArrayListExtra("vpn_route"));
        } else {
            stopVpn();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startVpn(ArrayList<String> route) {
        if (vpnInterface == null) {
            Builder builder = new Builder().setSession("LocalVPN").addAddress("10.0.8.1", 32).addRoute("0.0.0.0", 0);
            if (route != null) {
                for (String packageName : route) {
                    try {
                        builder.addAllowedApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.debug("LocalVPNService", "not installed: " + packageName);
                    }
                }
            }
            vpnInterface = builder.establish();
        }
        sendState(vpnInterface != null ? "Connected" : "Disconnected");
    }

    private void stopVpn() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                Logger.debug("LocalVPNService", "close " + e);
            }
            vpnInterface = null;
        }
        sendState("Disconnected");
    }

    private void sendState(String state) {
        Intent intent = new Intent(VPN_STATE);
        intent.putExtra("extra_info", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRevoke() {
        stopVpn();
        stopSelf();
    }
}
