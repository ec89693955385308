package com.qihoo.appstore.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.qihoo.plugin.PluginInstaller;
import com.qihoo.plugin.PluginLauncher;
import com.qihoo.plugin.PluginLauncher2;

/**
 * Started by PluginLauncher.startDownloadActivity: launches the plugin named by PACKAGE_NAME and
 * CLASS_NAME with the ORI_EXTRAS, downloading it first when needed, then reports to the
 * ResultReceiver and finishes.
 */
public class DownloadPluginActivity extends Activity implements PluginLauncher2.LaunchCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        Bundle oriExtras = getIntent().getBundleExtra("ORI_EXTRAS");
        if (oriExtras != null) {
            intent.putExtras(oriExtras);
        }
        PluginLauncher.launchPluginWithCallbacks(this, getIntent().getStringExtra("PACKAGE_NAME"),
                getIntent().getStringExtra("CLASS_NAME"), new PluginInstaller(), this, intent, null);
    }

    @Override
    public void onProgress(String pluginName, int progress) {
    }

    @Override
    public void onLaunched(Activity activity, String pluginName, Intent intent, boolean launched, boolean cancelled) {
        ResultReceiver resultReceiver = getIntent().getParcelableExtra("ResultReceiver");
        if (resultReceiver != null) {
            resultReceiver.send(launched ? RESULT_OK : RESULT_CANCELED, null);
        }
        finish();
    }
}
