/*
 * Defines a Binder interface with one call, onRequestResult, along with a receiving Stub and a
 * sending Proxy2. asInterface maps an IBinder to either the in-process implementation or a Proxy2.
 * Proxy2 packs two strings and a presence-flagged Bundle under code 1. Stub.onTransact unpacks
 * them in the same order, calls the implementation and packs the optional result Bundle the same
 * way. Nothing but this layout is shared between the two ends, so they must change together.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RequestCallbackWrapper extends IInterface {
    Bundle onRequestResult(String channel, String name, Bundle bundle)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            RequestCallbackWrapper {

        /**
         * Token that writeInterfaceToken and enforceInterface must agree on for a call to be
         * accepted.
         */
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.IRequestCallbackWrapper";

        /**
         * Equal to IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onRequestResult = 1;

        public Stub() {
        }

        /**
         * Null in gives null out. An object registered locally under DESCRIPTOR is returned
         * directly. Any other binder is wrapped in a Proxy2, whose calls go through transact.
         */
        public static RequestCallbackWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface == null
                        || !(iInterface instanceof RequestCallbackWrapper))
                    return new Proxy2(iBinder);
                else
                    return (RequestCallbackWrapper) iInterface;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean res;
            switch (code) {
            default:
                // The order of case labels has no effect on dispatch; unmatched codes fall to
                // Binder.onTransact, which returns false for unknown ones.
                res = super.onTransact(code, data, reply, flags);
                break;
            case TRANSACTION_onRequestResult:
                data.enforceInterface(DESCRIPTOR);
                String tab = data.readString();
                String method = data.readString();
                Bundle arguments;
                // Reads the presence flag the proxy wrote; 0 means a null Bundle.
                if (data.readInt() != 0) {
                    arguments = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arguments = null;
                }
                Bundle result = onRequestResult(tab, method, arguments);
                // Written before the result so the caller's readException finds an empty exception
                // header.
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
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                res = true;
                break;
            }

            return res;
        }

        private static class Proxy2 implements RequestCallbackWrapper {

            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public Bundle onRequestResult(String tab, String method,
                    Bundle arguments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle ret;
                try {
                    // The token must come first because the receiving side checks it before
                    // reading anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tab);
                    data.writeString(method);
                    if (arguments != null) {
                        data.writeInt(1);
                        arguments.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 means a blocking call that returns once the remote side has written
                    // reply.
                    mRemote.transact(TRANSACTION_onRequestResult, data, reply,
                            0);
                    // Throws the remote exception, if any, before the result flag is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        ret = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                } finally {
                    // Runs even if transact throws, so both pooled parcels are always released.
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

        }
    }
}
