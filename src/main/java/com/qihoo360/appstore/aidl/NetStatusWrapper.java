/*
 * Server side of a Binder interface with one call, queryNetStatus, which takes two strings and an
 * optional Bundle and returns an optional Bundle. A subclass implements queryNetStatus. onTransact
 * checks the token, reads string, string and a flagged Bundle, calls it, then writes an exception
 * header and the flagged result. Callers must use code 1, the DESCRIPTOR token and this field
 * order.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetStatusWrapper extends IInterface {
    Bundle queryNetStatus(String channel, String name, Bundle bundle)
            throws RemoteException;

    public abstract static class Stub extends Binder implements NetStatusWrapper {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.INetStatusWrapper";
        static final int TRANSACTION_queryNetStatus = 1;

        public Stub() {
            // Lets in-process callers get this object back from queryLocalInterface instead of
            // going through transact.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean res;
            switch (code) {
                default:
                    res = super.onTransact(code, data, reply, flags);
                    break;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    res = true;
                    break;
                case TRANSACTION_queryNetStatus:
                    // Rejects the call with SecurityException if the caller's interface token
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String tab = data.readString();
                    String net = data.readString();
                    Bundle arguments;
                    // A zero flag gives the implementation a null Bundle.
                    if (data.readInt() != 0) {
                        arguments = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arguments = null;
                    }
                    Bundle result = queryNetStatus(tab, net, arguments);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; a preceding 0 instead tells the
                        // caller the result is null.
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    res = true;
                    break;
            }
            return res;
        }
    }
}
