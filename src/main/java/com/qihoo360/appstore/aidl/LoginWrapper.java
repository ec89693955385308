/*
 * Server side of a Binder interface with one call, login, which receives two strings and an
 * optional Bundle and answers with an optional Bundle. A subclass supplies login. onTransact
 * unmarshals the arguments in the order string, string, flagged Bundle, invokes it, and writes the
 * result after an exception header. Callers must send code 1 with the DESCRIPTOR token and write
 * the fields in exactly this order.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginWrapper extends IInterface {
    Bundle login(String channel, String name, Bundle bundle)
            throws RemoteException;

    public abstract static class Stub extends Binder implements LoginWrapper {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.ILoginWrapper";
        static final int TRANSACTION_login = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder return the
            // object itself to callers in the same process.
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
                case TRANSACTION_login:
                    // Throws SecurityException unless the caller wrote the matching interface
                    // token first.
                    data.enforceInterface(DESCRIPTOR);
                    String tab = data.readString();
                    String location = data.readString();
                    Bundle arguments;
                    // Zero means no Bundle was sent, so login receives null.
                    if (data.readInt() != 0) {
                        arguments = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arguments = null;
                    }
                    Bundle result = login(tab, location, arguments);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE; the caller reads the preceding
                        // int to know whether a Bundle follows.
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
