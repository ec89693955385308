/*
 * Exposes a BundleHandler through the ExportWrapper binder stub, forwarding each call to it.
 */
package com.qihoo360.appstore.aidl;

import android.os.Bundle;
import android.os.RemoteException;

public class DelegateWrapper extends ExportWrapper.Stub {
    private BundleHandler delegate;

    public DelegateWrapper(BundleHandler delegate) {
        super();
        this.delegate = delegate;
    }

    @Override  // com.qihoo360.appstore.aidl.ExportWrapper
    public Bundle call(int id, String method, Bundle args) throws RemoteException {
        Bundle result;
        // Without a delegate an empty Bundle is returned; otherwise the delegate's result passes
        // through unchanged.
        if(this.delegate != null) {
            result = this.delegate.handle(id, method, args);
        }
        else {
            result = new Bundle();
        }

        return result;
    }
}
