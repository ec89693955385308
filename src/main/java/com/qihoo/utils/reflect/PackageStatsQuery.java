package com.qihoo.utils.reflect;

import android.os.IBinder;

/** Access to hidden system services. */
public class PackageStatsQuery {

    /** android.os.ServiceManager, reached by reflection. */
    public static class ServiceLookup {

        /** The binder of a system service, or null where ServiceManager cannot be reached. */
        public static IBinder getService(String name) {
            Object binder = AppContextProvider.invokeStatic("android.os.ServiceManager", "getService",
                    new Class<?>[]{String.class}, new Object[]{name});
            return binder instanceof IBinder ? (IBinder) binder : null;
        }
    }
}
