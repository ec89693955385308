package com.qihoo.answer.sdk.lightsky.base;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's screens (platform Activity, so the platform Fragment API is used).
 */
public abstract class BaseActivityForActivityResult extends Activity {

    /**
     * Lays the content under a translucent status bar (ImmersiveView pads it), and with fullScreen
     * also hides the status bar.
     */
    protected void configureWindow(boolean fullScreen) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
