/*
 * Decodes incoming Binder transactions for a single invoke(name, method, args) method and writes
 * its Bundle result back; the constructor only calls the Binder constructor.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ShortcutWrapper extends IInterface {
    Bundle invoke(String name, String method, Bundle args) throws RemoteException;

    static abstract class Stub extends Binder implements ShortcutWrapper {
        public Stub() {
            super();
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch(code) {
                case 1: {
                    // A mismatched interface token makes this throw, so invoke never runs for that
                    // request.
                    data.enforceInterface("com.qihoo360.appstore.export.IShortcutWrapper");
                    Bundle result = this.invoke(data.readString(), data.readString(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    // The int 1 or 0 tells the reader whether a Bundle follows; a null result
                    // sends just 0.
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
                // Answers with the descriptor only; no arguments are read.
                case 1598968902: {
                    reply.writeString("com.qihoo360.appstore.export.IShortcutWrapper");
                    handled = true;
                    break;
                }
                // Codes other than these two fall through to Binder.
                default: {
                    handled = super.onTransact(code, data, reply, flags);
                }
            }

            return handled;
        }
    }
}
