/*
 * Receives a Binder call, invokePlugin, that carries two strings, an optional Bundle and a
 * callback binder, and returns an optional Bundle. A subclass implements invokePlugin. onTransact
 * reads the fields in that order and converts the binder through
 * Callback2.CallbackStub.asInterface. It then passes all four values to the implementation and
 * writes the result behind a presence flag after the exception header. Callers must write the
 * fields in this order under code 1 with the DESCRIPTOR token.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginWrapper extends IInterface {
    Bundle invokePlugin(String method, String module, Bundle bundle,
            Callback2 callback) throws RemoteException;

    abstract public static class Stub extends Binder implements PluginWrapper {
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.IPluginWrapper";
        static final int TRANSACTION_invokePlugin = 1;

        public Stub() {
            // Registers the object so that queryLocalInterface with DESCRIPTOR returns it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int commandcode, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean res;
            switch (commandcode) {
                default:
                    // Framework codes are handled by Binder.onTransact, which returns false for
                    // unknown codes.
                    res = super.onTransact(commandcode, data, reply, flags);
                    break;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    res = true;
                    break;
                case TRANSACTION_invokePlugin:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String videoId = data.readString();
                    Bundle arguments;
                    // Zero means the caller sent no Bundle, so invokePlugin receives null
                    // arguments.
                    if (data.readInt() != 0) {
                        arguments = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arguments = null;
                    }
                    // The callback is read as a strong binder reference placed after the Bundle.
                    // It is converted before the call, so the implementation receives the
                    // interface type and not a raw IBinder.
                    Callback2 callbackWrapper = Callback2.CallbackStub
                            .asInterface(data.readStrongBinder());
                    Bundle result = invokePlugin(name, videoId,
                            arguments, callbackWrapper);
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

    }

}
