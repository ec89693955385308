package com.qihoo360.appstore.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of a plugin's callback; the host reaches it through Stub.asInterface.
 */
public interface DownloadCallbackWrapper extends IInterface {
    Bundle call(String method, String from, Bundle args) throws RemoteException;

    public abstract static class Stub extends BundleCallStub implements DownloadCallbackWrapper {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.IDownloadCallbackWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        protected Bundle onCall(String method, String from, Bundle args) throws RemoteException {
            return call(method, from, args);
        }

        /**
         * Returns null for a null binder, the local object in the same process, else a Proxy2 that
         * parcels each call through transact.
         */
        public static DownloadCallbackWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof DownloadCallbackWrapper) {
                return (DownloadCallbackWrapper) iInterface;
            }
            return new Proxy2(iBinder);
        }

        private static class Proxy2 implements DownloadCallbackWrapper {
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public Bundle call(String method, String from, Bundle arguments) throws RemoteException {
                return BundleCallStub.transact(mRemote, DESCRIPTOR, method, from, arguments);
            }
        }
    }
}
