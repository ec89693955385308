package com.qihoo.utils;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Broadcast receivers get their Resources from the process's LoadedApk, not from the
 * Application. When the Application's Resources were replaced (plugin host, update while
 * running), receivers would load stale resources; fix() points the LoadedApk at the
 * Application's Resources. Where the hidden fields differ, it does nothing.
 */
public class ReceiverResourceFixer {

    public static void fix(Application application) {
        try {
            Object loadedApk = com.qihoo.utils.reflect.AppContextProvider.getFieldValue(application.getBaseContext(), "mPackageInfo");
            if (loadedApk == null) {
                return;
            }
            Field field = loadedApk.getClass().getDeclaredField("mResources");
            field.setAccessible(true);
            Resources resources = application.getResources();
            if (field.get(loadedApk) != resources) {
                field.set(loadedApk, resources);
            }
        } catch (Throwable e) {
            Logger.debug("ReceiverResourceFixer", "fix skipped: " + e);
        }
    }
}
