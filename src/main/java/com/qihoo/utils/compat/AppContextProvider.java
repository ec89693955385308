package com.qihoo.utils.compat;

import android.content.Context;

/** The Application of this process, for code that runs before AppContextHolder is set. */
public class AppContextProvider {

    /** ActivityThread.currentApplication(), or null where it cannot be reached. */
    public static Context provide() {
        Object app = com.qihoo.utils.reflect.AppContextProvider.invokeStatic("android.app.ActivityThread",
                "currentApplication", null, new Object[0]);
        return app instanceof Context ? (Context) app : null;
    }
}
