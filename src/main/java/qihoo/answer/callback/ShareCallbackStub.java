/*
 * Receives share results from a remote caller and passes them to local ShareCallback objects
 * registered under platform keys. invoke handles only METHOD_SHARE_CALLBACK. It reads the shared
 * platform string and the result code, then notifies every registered callback whose key matches,
 * so one result can reach several callbacks.
 */
package qihoo.answer.callback;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.plugin.share.remote.RemoteStub;
import com.qihoo.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ShareCallbackStub extends RemoteStub {

    public static final String TAG = ShareCallbackStub.class.getSimpleName();
    private Map<String, ShareCallback> shareCallbacks;

    public static ShareCallbackStub getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The constructor is public as well as reachable through getInstance, so an instance built
     * here has its own empty map.
     */
    public ShareCallbackStub() {
        shareCallbacks = new HashMap<>();
    }

    /**
     * key lists the platforms the callback wants ("0" for all of them).
     */
    public void registerCallback(String key, ShareCallback callback) {
        shareCallbacks.put(key, callback);
    }

    public void unregisterCallback(String key) {
        shareCallbacks.remove(key);
    }

    @Override
    public Bundle invoke(String command, String from, Bundle data) throws RemoteException {
        switch (command) {
            case "METHOD_SHARE_CALLBACK":
                if (data != null) {
                    String platforms = data.getString("SHARED_PLATFORMS");
                    Set<String> keys = shareCallbacks.keySet();
                    if (!keys.isEmpty()) {
                        for (String key : keys) {
                            // do/while(false) gives each key a block that break can leave early.
                            // Example: platforms "3" matches keys "1,3" and "0" but not "1,2". An
                            // empty platform string matches no key, not even "0".
                            do{
                                if(TextUtils.isEmpty(key) || TextUtils.isEmpty(platforms) || (!key.contains(platforms) && !key.equals("0"))){
                                    break;
                                }
                                //获取shared key与platforms 一致的回调

                                ShareCallback shareCallback = shareCallbacks.get(key);
                                if(shareCallback == null){
                                    break;
                                }

                                int requestCode = data.getInt("SHARED_RESULT");
                                if(Logger.isDebug()){
                                    Logger.debug(TAG, "shared platforms is:" + platforms + " result is :" + requestCode);
                                }
                                // A missing SHARED_RESULT reads as 0 and, like any code outside 1
                                // to 3, notifies nothing.
                                switch (requestCode) {
                                    case 1:
                                        shareCallback.onShareSuccess();
                                        break;
                                    case 2:
                                        shareCallback.onShareFailed();
                                        break;
                                    case 3:
                                        shareCallback.onShareCancel();
                                        break;
                                    default:
                                        break;
                                }
                            }while(false);
                        }
                    }
                }
                break;
        }
        // Always returns an empty Bundle, whatever the command or outcome.
        return new Bundle();
    }

    private static class InstanceHolder {
        private static ShareCallbackStub instance = new ShareCallbackStub();
    }
}
