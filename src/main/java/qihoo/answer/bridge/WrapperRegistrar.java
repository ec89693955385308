package qihoo.answer.bridge;

import com.qihoo360.appstore.aidl.DelegateWrapper;
import com.qihoo360.appstore.aidl.WrapperDispatcher;
import com.qihoo360.appstore.aidl.WrapperRegistry;
import qihoo.answer.callback.ShareCallbackStub;

public class WrapperRegistrar {

    public static void registerAll() {
        WrapperRegistry.getInstance().setCallWrapper(new DownloadRemoteService());
        WrapperRegistry.getInstance().setCallWrapper(new HostInfoRemoteService());
        WrapperRegistry.getInstance().setCallWrapper(new LoginStub());
        WrapperRegistry.getInstance().setCallWrapper(new PluginLaunchStub());
        WrapperRegistry.getInstance().setCallWrapper(new StatStub());
        WrapperRegistry.getInstance().setCallWrapper(new InstallStub());
        WrapperRegistry.getInstance().setCallWrapper(new LocalAppStub());
        WrapperRegistry.getInstance().setCallWrapper(new NetworkService());
        WrapperRegistry.getInstance().setCallWrapper(new PrefsService());
        WrapperRegistry.getInstance().setCallWrapper(new NetStatusStub());
        WrapperRegistry.getInstance().setCallWrapper(new PluginStub());
        WrapperRegistry.getInstance().setCallWrapper(new ShareStub());
        WrapperRegistry.getInstance().setCallWrapper(new DelegateWrapper(WrapperDispatcher.getInstance()));
        WrapperRegistry.getInstance().setCallWrapper(ShareCallbackStub.getInstance());
        WrapperRegistry.getInstance().setCallWrapper(new PlaceholderBinder());
    }

}
