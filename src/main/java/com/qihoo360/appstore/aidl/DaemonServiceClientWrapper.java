package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Exported interface whose binder WrapperRegistry holds a slot for; the host registers none.
 */
public interface DaemonServiceClientWrapper extends IInterface {

    static abstract class Stub extends Binder implements DaemonServiceClientWrapper {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
