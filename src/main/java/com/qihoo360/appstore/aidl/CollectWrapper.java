package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Exported interface whose binder WrapperRegistry holds a slot for; the host registers none.
 */
public interface CollectWrapper extends IInterface {

    static abstract class Stub extends Binder implements CollectWrapper {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
