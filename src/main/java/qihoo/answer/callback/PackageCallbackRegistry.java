/*
 * Keeps remote local-app callbacks by key and forwards package status changes to them. It uses the
 * same lazy binder lookup and dead-entry pruning as the other registries.
 */
package qihoo.answer.callback;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.qihoo360.appstore.aidl.LocalAppCallbackWrapper;
import com.qihoo360.i.Factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc:处理PackageChange的回调
 */
public class PackageCallbackRegistry {

    private Map<String, LocalAppCallbackWrapper> callbacks = new HashMap<>();

    public void notifyPackageChanged(int packageStatus, PackageInfo pakInfo, String pkgNmae){

        // The field is set at declaration and never reassigned in this class, so the bundle is
        // built even when the map is empty.
        if(callbacks != null){
            Bundle arg = new Bundle();
            arg.putInt("KEY_ARGS_STATUS", packageStatus);
            arg.putString("KEY_ARGS_PKGNAME", pkgNmae);
            // Load-complete events pass null package info, so they arrive with version code -1 and
            // an empty package name.
            arg.putInt("KEY_ARGS_VERSION_CODE", pakInfo != null ? pakInfo.versionCode : -1);

            // A DeadObjectException removes the entry through the iterator; other errors leave it
            // in place.
            for (Iterator<LocalAppCallbackWrapper> it = callbacks.values().iterator(); it.hasNext(); ) {
                LocalAppCallbackWrapper wrapper = it.next();
                try {
                    wrapper.call("METHOD_ON_PACKAGE_CHANGED", "main", arg);
                } catch (DeadObjectException e) {
                    it.remove();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    public void registerCallback(String key){
        LocalAppCallbackWrapper callbackWrapper = callbacks.get(key);
        //注册
        if (callbackWrapper == null || !callbackWrapper.asBinder().isBinderAlive()) {
            try {
                IBinder iBinder = Factory.query(key, "LocalAppCallback");
                if (iBinder == null) {
                    return;
                }
                callbackWrapper = LocalAppCallbackWrapper.Stub.asInterface(iBinder);
                //保存起来
                if (callbackWrapper != null) {
                    callbacks.put(key, callbackWrapper);
                }
            } catch (Throwable ignore) {

            }
        }
    }

    public void unregisterCallback(String key){
        //解注册
        callbacks.remove(key);
    }
}
