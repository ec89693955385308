/*
 * Keeps remote download callbacks keyed by a query key and pushes each download change to all of
 * them. registerCallback resolves the binder through Factory.query only when no live wrapper is
 * cached. notifyDownloadChanged drops any wrapper whose process has died.
 */
package qihoo.answer.callback;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo360.appstore.aidl.DownloadCallbackWrapper;
import com.qihoo360.i.Factory;
import qihoo.answer.bridge.DownloadRemoteService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc:下载回调的注册中心，负责下载回调的注册和通知
 */
public class DownloadCallbackRegistry {

    //按key缓存的回调
    Map<String, DownloadCallbackWrapper> callbacks = new HashMap<>();

    public void notifyDownloadChanged(QHDownloadResInfo downloadResInfo){
        // Skips the conversion when nobody is listening or there is no info.
        if(callbacks.isEmpty() || downloadResInfo == null){
            return;
        }

        Bundle arg = DownloadRemoteService.toBundle(downloadResInfo);
        Bundle args = new Bundle();
        args.putBundle("KEY_ARGS_BUNDLE", arg);
        // Iterator.remove lets dead entries be dropped during the loop without a
        // ConcurrentModificationException. Other failures leave the entry in place.
        Iterator<DownloadCallbackWrapper> it = callbacks.values().iterator();
        while (it.hasNext()) {
            DownloadCallbackWrapper wrapper = it.next();
            try {
                wrapper.call("METHOD_ON_DOWNLOAD_CHANGED", "main", args);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (Throwable ignore) {
            }
        }
    }

    public void registerCallback(String key){
        DownloadCallbackWrapper callbackWrapper = callbacks.get(key);
        //注册
        if (callbackWrapper == null || !callbackWrapper.asBinder().isBinderAlive()) {
            try {
                IBinder iBinder = Factory.query(key, "DownloadCallback");
                if (iBinder == null) {
                    return;
                }
                callbackWrapper = DownloadCallbackWrapper.Stub.asInterface(iBinder);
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
