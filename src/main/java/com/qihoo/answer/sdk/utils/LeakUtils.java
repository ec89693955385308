package com.qihoo.answer.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Drops framework references that keep a destroyed activity alive.
 */
public class LeakUtils {

    /**
     * InputMethodManager keeps the last focused views; they are cleared when they belong to the
     * activity.
     */
    public static void fixLeak(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Old and MTK WebView builds keep the window manager of the first WebView activity in the
     * static BrowserFrame.sConfigCallback; it is cleared when present.
     */
    public static void fixMTKWebview(Activity activity) {
        try {
            Field callbackField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
            callbackField.setAccessible(true);
            Object callback = callbackField.get(null);
            if (callback != null) {
                Field windowManager = callback.getClass().getDeclaredField("mWindowManager");
                windowManager.setAccessible(true);
                windowManager.set(callback, null);
            }
        } catch (Throwable ignored) {
        }
    }
}
