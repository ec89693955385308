/*
 * Receives cross-process invoke(name, method, args) requests for a subclass to serve: onTransact
 * verifies the interface token, unpacks the arguments, calls invoke and parcels its Bundle back,
 * while attachInterface and asBinder make the stub usable as its own interface locally.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StartWrapper extends IInterface {
    Bundle invoke(String name, String method, Bundle args) throws RemoteException;

    static abstract class Stub extends Binder implements StartWrapper {
        public Stub() {
            super();
            attachInterface(this, "com.qihoo360.appstore.export.IStartWrapper");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch(code) {
                // Request layout: a string name, a string method, an int flag, and a Bundle only
                // when the flag is nonzero; for example flag 0 gives invoke null args.
                case 1: {
                    data.enforceInterface("com.qihoo360.appstore.export.IStartWrapper");
                    Bundle result = this.invoke(data.readString(), data.readString(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
                    // Any exception from invoke leaves this line unreached, so this method writes
                    // no reply header for that call.
                    reply.writeNoException();
                    if(result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }

                    handled = true;
                    break;
                }
                case 1598968902: {
                    reply.writeString("com.qihoo360.appstore.export.IStartWrapper");
                    handled = true;
                    break;
                }
                // Unrecognized codes are passed to Binder unchanged.
                default: {
                    handled = super.onTransact(code, data, reply, flags);
                }
            }

            return handled;
        }
    }
}
