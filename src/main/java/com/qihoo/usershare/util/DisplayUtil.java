/*
 * Screen measurement helpers reading display metrics from the application context.
 */
package com.qihoo.usershare.util;

import android.content.Context;

import com.qihoo.utils.AppContextHolder;

import java.lang.reflect.Field;

public class DisplayUtil {

    public static boolean initialized = false;
    public static int screenWidth = 0;

    public static int getScreenWidth() {
        // Width is cached after the first read, with 0 meaning not yet read, so later rotation
        // does not update it.
        if (0 == screenWidth) {
            screenWidth = AppContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection; any
            // failure returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int dp2px(float dp) {
        float density = AppContextHolder.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 50dp at density 2.625 is 131.25, becoming 131.
        return (int) (dp * density + 0.5f);
    }

}
