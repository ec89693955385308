package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a plugin's callback; the host reaches it through Stub.asInterface.
 */
public interface DownloadCallbackWrapper extends IInterface {
    Bundle call(String method, String from, Bundle args) throws RemoteException;

    public abstract static class Stub extends Binder implements DownloadCallbackWrapper {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.IDownloadCallbackWrapper";
        static final int TRANSACTION_call = 1;

        public Stub() {
        }

        public IBinder asBinder() {
            return this;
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

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_call:
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    String from = data.readString();
                    Bundle arguments = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = call(method, from, arguments);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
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
                // The write order mirrors onTransact: token, two strings, null flag, then the Bundle.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    data.writeString(from);
                    if (arguments != null) {
                        data.writeInt(1);
                        arguments.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_call, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
