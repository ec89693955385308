/*
 * Reports two device states from system services reached through AppContextHolder's context:
 * whether the keyguard restricts input, and whether the screen is on. Each check returns false
 * when its service is unavailable.
 */
package com.qihoo.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class DeviceStateUtils {
    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager)AppContextHolder.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isScreenOn(){
        PowerManager pm = (PowerManager)AppContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isScreenOn();
    }
}
