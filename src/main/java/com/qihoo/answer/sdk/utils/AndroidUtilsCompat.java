package com.qihoo.answer.sdk.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

public class AndroidUtilsCompat {

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void removeGlobalOnLayoutListener(ViewTreeObserver observer,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Name of the class that declares obj's class (for an anonymous listener, the class that made
     * it), or obj's own class name when it is top-level.
     */
    public static Object getOuterClass(Object obj) {
        Class<?> cls = obj.getClass();
        Class<?> outer = cls.getEnclosingClass();
        return outer != null ? outer.getName() : cls.getName();
    }
}
