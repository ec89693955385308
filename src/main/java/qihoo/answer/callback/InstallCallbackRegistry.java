/*
 * Holds remote install callbacks by key and notifies them of install status changes. It uses the
 * same lazy binder lookup and dead-binder pruning as the download registry.
 */
package qihoo.answer.callback;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo360.appstore.aidl.InstallCallbackWrapper;
import com.qihoo360.i.Factory;
import qihoo.answer.bridge.DownloadRemoteService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc:安装回调注册中心，负责安装回调的注册及管理
 */
public class InstallCallbackRegistry {

    //注意是provider query的key
    private Map<String, InstallCallbackWrapper> callbacks = new HashMap<>();

    public void notifyInstallChanged(QHDownloadResInfo apkInfo, int status){

        // Nothing is built when no callback is registered or the info is null.
        if(callbacks.isEmpty() || apkInfo == null){
            return;
        }

        Bundle arg = DownloadRemoteService.toBundle(apkInfo);
        // The status code is added inside the converted download bundle, which is then nested
        // under KEY_ARGS_BUNDLE.
        arg.putInt("key_install_status", status);
        Bundle args = new Bundle();
        args.putBundle("KEY_ARGS_BUNDLE", arg);
        // A DeadObjectException removes that entry through the iterator. Any other failure is
        // ignored and the entry is kept.
        for (Iterator<InstallCallbackWrapper> it = callbacks.values().iterator(); it.hasNext(); ) {
            InstallCallbackWrapper wrapper = it.next();
            try {
                wrapper.call("METHOD_ON_INSTALL_CHANGED", "main", args);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (Throwable ignore) {
            }
        }
    }

    public void registerCallback(String key)
    {
        InstallCallbackWrapper callbackWrapper = callbacks.get(key);
        //注册
        if (callbackWrapper == null || !callbackWrapper.asBinder().isBinderAlive()) {
            try {
                IBinder iBinder = Factory.query(key, "InstallCallback");
                if (iBinder == null) {
                    return;
                }
                callbackWrapper = InstallCallbackWrapper.Stub.asInterface(iBinder);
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
