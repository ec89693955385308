/*
 * Reports network state over a Binder interface. queryNetStatus routes a method string to handlers
 * that read the network utilities for the net type, the stat type and subtype, or the NetworkInfo,
 * or that register network callback keys with the shared dispatcher. Each handler answers with a
 * fresh Bundle.
 */
package qihoo.answer.bridge;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.utils.net.NetStat;
import com.qihoo.utils.net.NetStatHelper;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo360.appstore.aidl.NetStatusWrapper;
import qihoo.answer.callback.CallbackDispatcher;

public class NetStatusStub extends NetStatusWrapper.Stub {

    @Override
    public Bundle queryNetStatus(String method, String arg, Bundle args) throws RemoteException {
        if(!TextUtils.isEmpty(method)){
        	BundleHelper.applyClassLoader(args);
            switch(method){
                case "METHOD_GET_NET_TYPE":
                    return getNetType(args);
                case "METHOD_GET_NET_STAT_TYPE":
                    return getNetStatType();
                case "METHOD_ADD_NET_STATUS_LISTENER":
                    return addListener(arg);

                case "METHOD_REMOVE_NET_STATUS_LISTENER":
                    return removeListener(arg);

                case "METHOD_GET_NETWORK_INFO":
                    return getNetworkInfo(args);

            }
        }
        // An empty or unknown method gets null here, where the sibling stubs return an empty
        // Bundle.
        return null;
    }


    public Bundle getNetType(Bundle args) throws RemoteException {
        // Kept as 1 when args is null; otherwise the utilities' result for the real-time flag is
        // sent.
        int result = 1;
        if (args != null) {
            boolean isRealTime = args.getBoolean("KEY_IS_REAL_TIME");
            result = NetworkUtils.getNetType(isRealTime);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_NET_STATUS_RESULT", result);
        return bundle;
    }

    public Bundle getNetStatType(){
        NetStat netstat = NetStatHelper.getNetStat();
        Bundle b = new Bundle();
        // With no stat available the reply is an empty Bundle, so callers must check that the keys
        // are present.
        if(netstat!=null){
            b.putInt("key_net_stat_type", netstat.type);
            b.putInt("key_net_stat_sub_type", netstat.subType);
        }
        return b;
    }

    public Bundle addListener(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            CallbackDispatcher.getInstance().registerNetCallback(arg);
        }
        return new Bundle();
    }

    public Bundle removeListener(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            CallbackDispatcher.getInstance().unregisterNetCallback(arg);
        }
        return new Bundle();
    }

    private Bundle getNetworkInfo(Bundle args) {
        // The value true applies only when args is null; a Bundle without the key reads as false.
        boolean realtime = true;
        if (args != null) {
            realtime = args.getBoolean("key_getnetwork_realtime");
        }
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(realtime);
        Bundle b = new Bundle();
        // A null NetworkInfo leaves the key out rather than storing null under it.
        if (networkInfo != null) {
            b.putParcelable("key_network_info", networkInfo);
        }
        return b;
    }

}
