/*
 * Stand-in for the AIDL interface of the external smart-install app ("com.az1.do1"), which
 * clicks through the system installer for the user. It is the plain binder client: calls go to
 * whatever service the app binds.
 */
package com.smartinstall.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartInstallerManager extends IInterface {
    void install(String apkName, String targetActivity, String packageName, String path) throws RemoteException;

    abstract class Stub extends Binder implements SmartInstallerManager {
        private static final String DESCRIPTOR = "com.smartinstall.ipc.SmartInstallerManager";

        public static SmartInstallerManager asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SmartInstallerManager) {
                return (SmartInstallerManager) local;
            }
            return new SmartInstallerManager() {
                @Override
                public void install(String apkName, String targetActivity, String packageName, String path) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(apkName);
                        data.writeString(targetActivity);
                        data.writeString(packageName);
                        data.writeString(path);
                        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
