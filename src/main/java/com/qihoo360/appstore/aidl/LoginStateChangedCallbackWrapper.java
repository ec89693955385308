/*
 * Defines a Binder interface with a single call, onLoginStateChanged, that takes two strings and
 * an optional Bundle and returns an optional Bundle, along with the Stub that receives it and the
 * Proxy2 that sends it. asInterface turns an IBinder into this interface, giving back either the
 * in-process object or a Proxy2. Proxy2 writes the interface token, both strings and a
 * presence-flagged Bundle into a Parcel and sends code 1. Stub.onTransact reads the same fields
 * back in the same order, calls the implementation and writes the result behind the same kind of
 * flag, so both sides must keep this field order in step.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginStateChangedCallbackWrapper extends IInterface {
    Bundle onLoginStateChanged(String channel, String name, Bundle bundle)
            throws RemoteException;

    public abstract static class Stub extends Binder implements
            LoginStateChangedCallbackWrapper {
        /**
         * Token the proxy writes first and enforceInterface checks on the receiving side; both
         * ends must use the identical string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.ILoginStateChangedCallbackWrapper";
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code open to user calls.
         */
        static final int TRANSACTION_onLoginStateChanged = 1;

        public Stub() {
        }

        /**
         * A null binder gives null. An object registered in this process under DESCRIPTOR is cast
         * and returned directly, so nothing is marshalled. Any other binder is wrapped in a Proxy2
         * that routes each call through transact.
         */
        public static LoginStateChangedCallbackWrapper asInterface(
                IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder
                        .queryLocalInterface(DESCRIPTOR);
                if (iInterface == null
                        || !(iInterface instanceof LoginStateChangedCallbackWrapper))
                    return new Proxy2(iBinder);
                else
                    return (LoginStateChangedCallbackWrapper) iInterface;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean res;
            switch (code) {
                default:
                    // Unhandled codes go to Binder.onTransact, which answers framework codes and
                    // returns false for unknown ones.
                    res = super.onTransact(code, data, reply, flags);
                    break;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    res = true;
                    break;
                case TRANSACTION_onLoginStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    String tab = data.readString();
                    String location = data.readString();
                    Bundle arguments;
                    // A leading int of 0 marks a null Bundle; any other value means a Bundle
                    // follows, matching what Proxy2 writes.
                    if (data.readInt() != 0) {
                        arguments = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arguments = null;
                    }
                    Bundle result = onLoginStateChanged(tab, location,
                            arguments);
                    // The exception header must come before the payload, because the caller runs
                    // readException before it reads the flagged Bundle.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // Bundle as a return value.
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
                LoginStateChangedCallbackWrapper {
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public Bundle onLoginStateChanged(String tab, String location,
                    Bundle arguments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tab);
                    data.writeString(location);
                    if (arguments != null) {
                        data.writeInt(1);
                        arguments.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so transact blocks until the remote
                    // onTransact has filled reply.
                    mRemote.transact(TRANSACTION_onLoginStateChanged, data,
                            reply, 0);
                    // Rethrows any exception the remote side recorded, so the Bundle is read only
                    // after a successful call.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        ret = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }
        }
    }
}
