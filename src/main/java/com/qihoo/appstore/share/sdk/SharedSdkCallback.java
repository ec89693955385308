package com.qihoo.appstore.share.sdk;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.qihoo360.appstore.aidl.BundleCallStub;

/**
 * Server-side base of the share result callback a plugin reaches as "ISharedSdkCallback".
 */
public interface SharedSdkCallback extends IInterface {
    Bundle invoke(String command, String from, Bundle data) throws RemoteException;

    static abstract class Stub extends BundleCallStub implements SharedSdkCallback {
        public Stub() {
            super("com.qihoo360.appstore.export.ISharedSdkCallback");
        }

        @Override
        protected Bundle onCall(String command, String from, Bundle data) throws RemoteException {
            return invoke(command, from, data);
        }
    }
}
