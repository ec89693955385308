package com.qihoo.utils.reflect.hidden.pm;

import android.os.RemoteException;

/** The callback of the hidden android.content.pm.IPackageDeleteObserver. */
public interface PackageDeleteObserver {
    void onPackageDeleted(String packageName, int returnCode) throws RemoteException;
}
