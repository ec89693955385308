package com.qihoo360.appstore.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface HostWrapper extends IInterface {
    Bundle call(String method, String arg, Bundle args) throws RemoteException;

    static abstract class Stub extends BundleCallStub implements HostWrapper {
        public Stub() {
            super("com.qihoo360.appstore.export.IHostWrapper");
        }

        @Override
        protected Bundle onCall(String method, String arg, Bundle args) throws RemoteException {
            return call(method, arg, args);
        }
    }
}
