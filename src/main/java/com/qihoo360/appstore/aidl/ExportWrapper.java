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
        public Stub() {
            super();
            attachInterface(this, "com.qihoo360.appstore.export.IExportWrapper");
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
                    data.enforceInterface("com.qihoo360.appstore.export.IExportWrapper");
                    // Read order: id, method, then an int flag where nonzero means a Bundle follows.
                    Bundle result = this.call(data.readInt(), data.readString(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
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
                    reply.writeString("com.qihoo360.appstore.export.IExportWrapper");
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
