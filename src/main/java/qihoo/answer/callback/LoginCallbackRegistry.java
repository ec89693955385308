/*
 * Registers remote login-state callbacks by key and broadcasts each login change to them. The flag
 * travels as isLogined inside a bundle nested under KEY_ARGS_BUNDLE. Callbacks whose process is
 * gone are dropped during the broadcast.
 */
package qihoo.answer.callback;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.qihoo360.appstore.aidl.LoginStateChangedCallbackWrapper;
import com.qihoo360.i.Factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc:登录状态回调的注册及通知
 */
public class LoginCallbackRegistry {

    Map<String, LoginStateChangedCallbackWrapper> callbacks = new HashMap<>();

    public void notifyLoginStateChanged(boolean isLogined){
        // With no callbacks registered, no bundle is built.
        if(!callbacks.isEmpty()){
            Bundle argsInner = new Bundle();
            argsInner.putBoolean("isLogined", isLogined);
            Bundle args = new Bundle();
            args.putBundle("KEY_ARGS_BUNDLE", argsInner);

            // Removal goes through the iterator so the map can shrink mid-loop; other errors are
            // ignored.
            for (Iterator<LoginStateChangedCallbackWrapper> it = callbacks.values().iterator(); it.hasNext(); ) {
                LoginStateChangedCallbackWrapper callback = it.next();
                try{
                    callback.onLoginStateChanged("METHOD_ON_STATE_CHANGED", "main", args);
                }catch(DeadObjectException e){
                    it.remove();
                }catch(Throwable ignore){

                }
            }
        }
    }

    public void registerCallback(String key){
        LoginStateChangedCallbackWrapper callbackWrapper = callbacks.get(key);
        //注册
        if (callbackWrapper == null || !callbackWrapper.asBinder().isBinderAlive()) {
            try {
                IBinder iBinder = Factory.query(key, "LoginStateChangedCallback");
                if (iBinder == null) {
                    return;
                }
                callbackWrapper = LoginStateChangedCallbackWrapper.Stub.asInterface(iBinder);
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
