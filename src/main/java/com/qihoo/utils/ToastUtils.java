package com.qihoo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts from any thread: each is posted to the main thread. */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final CharSequence text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }

    public static void show(Context context, CharSequence text) { show(context, text, Toast.LENGTH_SHORT); }

    public static void showToast(Context context, CharSequence text) { show(context, text, Toast.LENGTH_SHORT); }

    /** The crash notice: the app's name and that it stopped. */
    public static void show() {
        Context context = AppContextHolder.getContext();
        show(context, context.getApplicationInfo().loadLabel(context.getPackageManager()) + " 出现异常，即将退出", Toast.LENGTH_LONG);
    }
}
