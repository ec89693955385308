/*
 * Looks up a remote request callback by key at notification time and delivers a result bundle to
 * it. The wrapper is cached for later calls.
 */
package qihoo.answer.callback;

import android.os.Bundle;
import android.os.IBinder;

import com.qihoo360.appstore.aidl.RequestCallbackWrapper;
import com.qihoo360.i.Factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc:处理不同请求具体回调的地方
 */
class RequestCallbackRegistry {

    Map<String, RequestCallbackWrapper> callbacks = new HashMap<>();

    public void notifyRequestCallback(String key, Bundle args){
        // There is no register step; the lookup in getRequestCallback happens on every
        // notification.
        RequestCallbackWrapper callbackWrapper = getRequestCallback(key);
        if(callbackWrapper != null){
            try {
                Bundle arg = new Bundle();
                // args may be null and is nested under KEY_ARGS_BUNDLE either way. Delivery
                // failures are ignored without removing the entry.
                arg.putBundle("KEY_ARGS_BUNDLE", args);
                callbackWrapper.onRequestResult("METHOD_ON_REQUEST_CALLBACK", "main", arg);
            } catch (Throwable ignore) {

            }
        }
    }

    /**
     * 获取具体注册的回调
     * @param key 具体回调的key
     * @return  具体的回调对象，为空则未找到
     */
    private RequestCallbackWrapper getRequestCallback(String key){
        RequestCallbackWrapper callbackWrapper = callbacks.get(key);
        if (callbackWrapper == null || !callbackWrapper.asBinder().isBinderAlive()) {
            try {
                IBinder iBinder = Factory.query(key, "RequestCallback");
                if (iBinder == null) {
                    // When no binder is found, the cached wrapper is returned as is, possibly dead
                    // or null. notifyRequestCallback skips a null one.
                    return callbackWrapper;
                }
                callbackWrapper = RequestCallbackWrapper.Stub.asInterface(iBinder);
                //保存起来
                if (callbackWrapper != null) {
                    callbacks.put(key, callbackWrapper);
                }
            } catch (Throwable ignore) {
            }
        }
        return callbackWrapper;
    }
}
