package com.qihoo360.appstore.aidl.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Exported interface whose binder WrapperRegistry holds a slot for; the host registers none.
 */
public interface AuthGuiderWrapper extends IInterface {

    static abstract class Stub extends Binder implements AuthGuiderWrapper {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
