package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side base for id-keyed calls: an int id, a method name and a Bundle.
 */
public interface ExportWrapper extends IInterface {
    Bundle call(int id, String method, Bundle args) throws RemoteException;

    static abstract class Stub extends Binder implements ExportWrapper {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.IExportWrapper";

        public Stub() {
            super();
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Read order: id, method, then an int flag where nonzero means a Bundle follows.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = call(data.readInt(), data.readString(), BundleCallStub.readBundle(data));
                    reply.writeNoException();
                    BundleCallStub.writeBundle(reply, result, 1);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
