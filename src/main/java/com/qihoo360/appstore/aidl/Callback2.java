package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder a plugin passes along with a call (see PluginWrapper); the host reports progress
 * and results through call. The last argument is an optional callback for the answer.
 */
public interface Callback2 extends IInterface {
    Bundle call(String method, String from, Bundle args, Callback2 reply) throws RemoteException;

    public abstract static class CallbackStub extends Binder implements Callback2 {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.ICallback2";
        static final int TRANSACTION_call = 1;

        public CallbackStub() {
        }

        public IBinder asBinder() {
            return this;
        }

        public static Callback2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof Callback2) {
                return (Callback2) iInterface;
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
                    // Token, two strings, Bundle flag, optional Bundle, then the reply binder.
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    String from = data.readString();
                    Bundle arguments = BundleCallStub.readBundle(data);
                    Bundle result = call(method, from, arguments, asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    BundleCallStub.writeBundle(reply, result, 1);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements Callback2 {
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public Bundle call(String method, String from, Bundle arguments, Callback2 replyCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    data.writeString(from);
                    BundleCallStub.writeBundle(data, arguments, 0);
                    data.writeStrongBinder(replyCallback != null ? replyCallback.asBinder() : null);
                    mRemote.transact(TRANSACTION_call, data, reply, 0);
                    reply.readException();
                    return BundleCallStub.readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
