/*
 * Background service started by the main and daemon processes. On creation it sends a survival
 * stat and subscribes to network changes. After the first notification, each later change that
 * finds Wi-Fi connected starts TransitService with the Wi-Fi action.
 */
package qihoo.answer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.stat.StatManager;
import com.qihoo.utils.net.NetworkMonitor;
import com.qihoo.utils.net.NetworkUtils;

public class CoreService extends Service implements NetworkMonitor.NetworkListener {

    /**
     * Only 0 or 1: it stays 0 until the first network notification arrives, then stays 1.
     */
    private int networkChangeCount = 0;

    /**
     * Builds an explicit intent by class name and package; an empty action is left unset, and a
     * null context makes the call a no-op.
     */
    public static void launch(Context context, String action) {
        if (context == null) return;
        final Intent i = new Intent();
        i.setClassName(context, CoreService.class.getName());
        i.setPackage(context.getPackageName());
        if (!TextUtils.isEmpty(action)) {
            i.setAction(action);
        }
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StatManager.sendSurvivalFeedback(getApplicationContext());

        // Registration here is paired with removal in onDestroy, so the monitor holds no reference
        // to a destroyed service.
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        NetworkMonitor.getInstance().removeListener(this);
        super.onDestroy();

    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // the first notification only marks the listener as registered
        if (networkChangeCount == 0) {
            networkChangeCount = 1;
            return;
        }
        // Wi-Fi is checked directly, whatever isConnected reports, so mobile-data changes start
        // nothing.
        if (NetworkUtils.isWifiConnected(false)) {
            TransitService.start(this, "ACTION_ON_WIFI_AVAILABLE");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it only runs through startService.
        return null;
    }


}
