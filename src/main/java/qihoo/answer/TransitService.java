/*
 * IntentService that handles the Wi-Fi-available action sent by CoreService. It reads the last
 * plugin update check time on its worker thread. It then posts to the main thread, where an update
 * check runs only if the configured interval has passed, and the new check time is stored.
 */
package qihoo.answer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.plugin.update.PluginUpdatePrefs;
import com.qihoo.update.UpdateChecker;

public class TransitService extends IntentService {

    /**
     * Also passed to the IntentService constructor as the worker thread name.
     */
    private final static String logTag = TransitService.class.getSimpleName();

    public static void start(Context context, String action) {
        if (context == null) return;
        final Intent i = new Intent();
        i.setClassName(context, TransitService.class.getName());
        i.setPackage(context.getPackageName());
        if (!TextUtils.isEmpty(action)) {
            i.setAction(action);
        }
        context.startService(i);
    }

    public TransitService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or empty action is ignored, and unknown actions match no case and do
        // nothing.
        String action = intent != null ? intent.getAction() : null;
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "ACTION_ON_WIFI_AVAILABLE":
                    refreshOnWifiIfDue();
                    break;
            }
        }
    }

    private static void refreshOnWifiIfDue() {
        // Both times are read on the worker thread and captured by the posted runnable; the
        // comparison runs later on the main thread, so now may be slightly stale.
        long lastRequestTimestamp = PluginUpdatePrefs.getLastCheckTime();
        long now = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With last check 1000, now 5000 and interval 3000, 4000 is at least 3000, so the
                // check runs; at interval 5000 it is skipped.
                if ((now - lastRequestTimestamp >= PluginUpdatePrefs.getCheckInterval())) {
                    UpdateChecker.checkUpdate(true);
                    // The stored time is taken after the check call returns, not the captured now.
                    PluginUpdatePrefs.setLastCheckTime(System.currentTimeMillis());
                }
            }
        });
    }
}
