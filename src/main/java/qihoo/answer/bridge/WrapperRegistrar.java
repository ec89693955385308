/*
 * Wires the bridge implementations into the WrapperRegistry singleton through one setter call per
 * slot.
 */
package qihoo.answer.bridge;

import com.qihoo360.appstore.aidl.DelegateWrapper;
import com.qihoo360.appstore.aidl.WrapperDispatcher;
import com.qihoo360.appstore.aidl.WrapperRegistry;
import qihoo.answer.callback.ShareCallbackStub;

public class WrapperRegistrar {

    /**
     * Fifteen setters run in a fixed order. Each slot gets a fresh instance, except the shared-SDK
     * callback slot, which receives the ShareCallbackStub singleton.
     */
    public static void registerAll() {
        WrapperRegistry.getInstance().setDownloadWrapper(new DownloadRemoteService());
        WrapperRegistry.getInstance().setHostWrapper(new HostInfoRemoteService());
        WrapperRegistry.getInstance().setLoginWrapper(new LoginStub());
        WrapperRegistry.getInstance().setStartWrapper(new PluginLaunchStub());
        WrapperRegistry.getInstance().setStatWrapper(new StatStub());
        WrapperRegistry.getInstance().setInstallWrapper(new InstallStub());
        WrapperRegistry.getInstance().setLocalAppWrapper(new LocalAppStub());
        WrapperRegistry.getInstance().setRequestWrapper(new NetworkService());
        WrapperRegistry.getInstance().setSharePrefWrapper(new PrefsService());
        WrapperRegistry.getInstance().setNetStatusWrapper(new NetStatusStub());
        WrapperRegistry.getInstance().setPluginWrapper(new PluginStub());
        WrapperRegistry.getInstance().setShareWrapper(new ShareStub());
        // The export slot wraps the WrapperDispatcher singleton in a DelegateWrapper instead of
        // holding a stub of its own.
        WrapperRegistry.getInstance().setExportWrapper(new DelegateWrapper(WrapperDispatcher.getInstance()));
        WrapperRegistry.getInstance().setSharedSdkCallback(ShareCallbackStub.getInstance());
        WrapperRegistry.getInstance().setCallWrapper(new PlaceholderBinder());
    }

}
