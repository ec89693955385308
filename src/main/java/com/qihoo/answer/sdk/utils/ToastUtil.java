package com.qihoo.answer.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.answer.sdk.utils.thread.ThreadUtils;

/**
 * Toasts from any thread: JS bridge calls arrive off the main thread, so the toast is posted there.
 */
public class ToastUtil {

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(final Context context, final String text, final int duration) {
        if (context == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
