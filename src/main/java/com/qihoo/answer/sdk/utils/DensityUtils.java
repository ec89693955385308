package com.qihoo.answer.sdk.utils;

import android.util.DisplayMetrics;

import com.qihoo.utils.AppContextHolder;

public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        return (int) (dip * getDisplayMetrics().density + 0.5f);
    }
}
