package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocalAppWrapper extends IInterface {
    Bundle call(String method, String arg, Bundle args) throws RemoteException;

    static abstract class Stub extends Binder implements LocalAppWrapper {
        public Stub() {
            super();
            attachInterface(this, "com.qihoo360.appstore.export.ILocalAppWrapper");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch(code) {
                case 1: {
                    data.enforceInterface("com.qihoo360.appstore.export.ILocalAppWrapper");
                    Bundle result = this.call(data.readString(), data.readString(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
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
                // IBinder.INTERFACE_TRANSACTION, answered with this interface's descriptor.
                case 1598968902: {
                    reply.writeString("com.qihoo360.appstore.export.ILocalAppWrapper");
                    handled = true;
                    break;
                }
                default: {
                    handled = super.onTransact(code, data, reply, flags);
                }
            }

            return handled;
        }
    }
}
