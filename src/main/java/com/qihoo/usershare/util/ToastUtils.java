package com.qihoo.usershare.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Empty text shows nothing.
     */
    public static void showToast(Context context, String text) {
        showToastWithDuration(context, text, true);
    }

    public static void showToastById(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToastWithDuration(Context context, String text, boolean isShort) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context.getApplicationContext(), text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }
}
