/*
 * Static helpers for status-bar handling: the bar height is taken from DeviceUtils, and a version
 * check reports whether the device runs API 19 (KitKat) or newer, which ImmersiveView uses to
 * decide whether to size itself to the bar.
 */
package com.qihoo.answer.sdk.lightsky.immersive;

import android.content.Context;
import android.os.Build;

import com.qihoo.answer.sdk.utils.DeviceUtils;

/**
 * 沉浸式状态栏相关工具方法
 */
public class ImmersiveCompat {

    @SuppressWarnings("unused")
    private static String flymeVersion = "Flyme 6.1.2.5A";
    @SuppressWarnings("unused")
    private static String meizuBrand = "Meizu".toLowerCase();
    @SuppressWarnings("unused")
    private static String pro7PlusModel = "PRO 7 Plus".toLowerCase();

    /**
     * @param context context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context context) {
        return DeviceUtils.getStatusBarHeight(context);
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


}
