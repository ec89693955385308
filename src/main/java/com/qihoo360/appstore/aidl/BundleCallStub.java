package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Bundle call most exported interfaces share, as transaction 1: token, method, argument, a
 * Bundle flag and the Bundle in; the no-exception marker, a flag and the answer Bundle out. The
 * stub answers it through onCall; transact makes the same call on a remote binder.
 */
public abstract class BundleCallStub extends Binder implements IInterface {
    private final String descriptor;

    protected BundleCallStub(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    protected abstract Bundle onCall(String method, String arg, Bundle args) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override  // android.os.Binder
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IBinder.FIRST_CALL_TRANSACTION:
                data.enforceInterface(descriptor);
                Bundle result = onCall(data.readString(), data.readString(), readBundle(data));
                reply.writeNoException();
                writeBundle(reply, result, 1);
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    public static Bundle transact(IBinder remote, String descriptor, String method, String arg, Bundle args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(method);
            data.writeString(arg);
            writeBundle(data, args, 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return readBundle(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    static Bundle readBundle(Parcel parcel) {
        return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
    }

    static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
        if (bundle != null) {
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
    }
}
