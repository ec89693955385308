/*
 * Tracks remote network-status callbacks by key and tells each one whether the network is
 * connected. Callbacks whose binder has died are pruned.
 */
package qihoo.answer.callback;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.qihoo360.appstore.aidl.NetStatusCallbackWrapper;
import com.qihoo360.i.Factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc:网络状态回调的注册及通知
 */
public class NetCallbackRegistry {

    Map<String, NetStatusCallbackWrapper> callbacks = new HashMap<>();

    public void notifyNetChanged(boolean netStatus){
        // Unlike the other registries, this one has no emptiness check, so the bundle is built
        // even with no callbacks. The flag sits at the top level, not under KEY_ARGS_BUNDLE.
        Bundle args = new Bundle();
        args.putBoolean("KEY_ARGS_IS_CONNECTED", netStatus);
        // Dead callbacks are removed through the iterator; other failures are ignored.
        for (Iterator<NetStatusCallbackWrapper> it = callbacks.values().iterator(); it.hasNext(); ) {
            NetStatusCallbackWrapper callback = it.next();
            try{
                callback.onNetStatusChanged("METHOD_ON_NET_CHANGED", "main", args);
            }catch (DeadObjectException e){
                it.remove();
            }catch (Throwable ignore){

            }
        }
    }

    public void registerCallback(String key){
        NetStatusCallbackWrapper callbackWrapper = callbacks.get(key);
        //注册
        if (callbackWrapper == null || !callbackWrapper.asBinder().isBinderAlive()) {
            try {
                IBinder iBinder = Factory.query(key, "NetStatusCallback");
                if (iBinder == null) {
                    return;
                }
                callbackWrapper = NetStatusCallbackWrapper.Stub.asInterface(iBinder);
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
