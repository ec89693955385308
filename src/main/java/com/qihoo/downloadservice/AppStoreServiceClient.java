/*
 * Binds to DownloadService inside the app's own package and keeps the resulting IDownloadService
 * proxy in the public service field, which DownloadServiceClient's posted runnables call directly.
 * The base class drives the lifecycle: onConnected stores the proxy, afterBind then registers the
 * shared tip-dialog listener, and isConnected decides liveness by making a real remote call rather
 * than trusting a non-null field.
 */
package com.qihoo.downloadservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.downloader.core.IDownloadService;
import com.qihoo.utils.BaseRemoteService;
import com.qihoo.utils.Logger;

public class AppStoreServiceClient extends BaseRemoteService {


    private final String tag = "DownloadService_AppStoreServiceClient";
    public IDownloadService service;

    @Override
    protected void afterBind() {
        Logger.debug(tag, "afterBindSuccess ");
        // Reaches through Services, so Services.init must have set serviceClient and tipDialogs
        // before any bind completes, or this throws NullPointerException.
        Services.serviceClient.registerListener(Services.tipDialogs.serviceListener);
        super.afterBind();
    }

    @Override
    protected void onConnected(ComponentName cn, IBinder service) {
        Logger.trace("");
        // asInterface wraps the raw binder; for a binder living in this same process it returns
        // the local object instead of a proxy.
        this.service = IDownloadService.Stub.asInterface(service);
        Logger.debug(tag, "onServiceConnected mService = " + this.service);
    }

    @Override
    protected boolean isConnected() {
        if (Logger.isDebug() && serviceConnection != null) {
            Logger.debug(tag, "isServiceBindSuc mService " + this.service + " " + serviceConnection.binderRef);
            if (null != serviceConnection.binderRef && serviceConnection.binderRef.get() != null) {
                Logger.debug(tag, "isServiceBindSuc mService " + this.service + " isBinderAlive: " + serviceConnection.binderRef.get().isBinderAlive());
            }
        }
        // A proxy whose remote side has died fails checkServiceAvailable with RemoteException, so
        // this returns false; a null proxy, meaning not yet connected, also returns false.
        if (service != null) {
            try {
                service.checkServiceAvailable();
                return true;
            } catch (RemoteException ex) {
                Logger.debug(tag, "isServiceBindSuc RemoteException " + ex.toString());
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected Intent buildIntent(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setPackage(context.getPackageName());
        return intent;
    }


    @Override
    public boolean destroy2(Context context) {
        Logger.debug(tag, "destroy() " + this.service + " " + service);
        if (Logger.isDebug()) {
            Logger.debug(tag, "destroy() mService " + this.service);
        }
        return super.destroy2(context);
    }
}
