/*
 * Defines a Binder interface with a single call, onNetStatusChanged, plus the Stub that receives
 * it and the Proxy2 that sends it. asInterface is the entry point for callers holding an IBinder
 * and hands back either the local object or a Proxy2. The proxy marshals two strings and a
 * presence-flagged Bundle under code 1. The Stub reads them in the same order, runs the
 * implementation and returns an optional Bundle the same way. The two sides share only this wire
 * layout, so any change to the field order must be made in both.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetStatusCallbackWrapper extends IInterface {
    Bundle onNetStatusChanged(String channel, String name, Bundle bundle)
            throws RemoteException;

    public abstract static class Stub extends Binder implements
            NetStatusCallbackWrapper {
        /**
         * Interface token checked by enforceInterface; it must match the string the proxy writes
         * with writeInterfaceToken.
         */
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.INetStatusCallbackWrapper";
        /**
         * Code 1 is IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onNetStatusChanged = 1;

        public Stub() {
        }

        /**
         * Returns null for null. For a binder that belongs to this process and is registered under
         * DESCRIPTOR, it returns that object without marshalling. For any other binder it returns
         * a Proxy2 around it.
         */
        public static NetStatusCallbackWrapper asInterface(
                IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder
                        .queryLocalInterface(DESCRIPTOR);
                if (iInterface == null
                        || !(iInterface instanceof NetStatusCallbackWrapper))
                    return new Proxy2(iBinder);
                else
                    return (NetStatusCallbackWrapper) iInterface;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean res;
            switch (code) {
                default:
                    // Binder.onTransact handles framework codes and returns false for codes it
                    // does not know.
                    res = super.onTransact(code, data, reply, flags);
                    break;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    res = true;
                    break;
                case TRANSACTION_onNetStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    String tab = data.readString();
                    String position = data.readString();
                    Bundle arguments;
                    // Non-zero flag means a Bundle follows in the parcel; zero gives the
                    // implementation a null Bundle.
                    if (data.readInt() != 0) {
                        arguments = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arguments = null;
                    }
                    Bundle result = onNetStatusChanged(tab, position,
                            arguments);
                    // The header goes first because Proxy2 calls readException before reading the
                    // result flag.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
            }
            return res;
        }

        private static class Proxy2 implements
                NetStatusCallbackWrapper {
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public Bundle onNetStatusChanged(String tab, String position,
                    Bundle arguments) throws RemoteException {
                // Both parcels come from the shared pool and are handed back in the finally block
                // below, whatever the outcome.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tab);
                    data.writeString(position);
                    if (arguments != null) {
                        data.writeInt(1);
                        arguments.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A synchronous call, because flags is 0; reply holds the remote answer when
                    // transact returns.
                    mRemote.transact(TRANSACTION_onNetStatusChanged, data,
                            reply, 0);
                    // Rethrows a remote exception before any result is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        ret = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                } finally {
                    // Recycled even when transact throws, so pooled parcels are not leaked.
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }
        }
    }
}
