package com.qihoo.utils.reflect.stub.pm;

import android.os.RemoteException;

/** The callback of the hidden android.content.pm.IPackageInstallObserver. */
public interface PackageInstallCallback {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}
