package qihoo.answer.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo.downloadservice.Services;
import com.qihoo.plugin.PluginApk;
import com.qihoo.plugin.PluginInstaller;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.usershare.user.bean.AuchorBean;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo360.appstore.aidl.BundleCallStub;
import com.qihoo360.appstore.aidl.BundleHandler;
import com.qihoo360.appstore.aidl.WrapperDispatcher;
import com.qihoo360.i.Factory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qihoo.answer.callback.ShareCallback;
import qihoo.answer.callback.ShareCallbackStub;
import standin.FileService;
import standin.StandInServer;
import standin.StatService;

/**
 * The host's bridge as a plugin uses it after app start: a binder looked up by name through the
 * plugin framework, called with a parceled Bundle through transact.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A plugin's call: the host binder looked up by name, the Bundle parceled through transact. */
    static Bundle call(String wrapper, String method, String arg, Bundle args) throws RemoteException {
        IBinder binder = Factory.query("main", wrapper);
        return BundleCallStub.transact(binder, binder.getInterfaceDescriptor(), method, arg, args);
    }

    @Test
    public void eachWrapperNameAnswersWithItsOwnBinder() throws Exception {
        for (String name : Arrays.asList("IDownloadWrapper", "IHostWrapper", "ILoginWrapper", "IStartWrapper",
                "IStatWrapper", "IInstallWrapper", "ILocalAppWrapper", "IRequestWrapper", "ISharePrefWrapper",
                "INetStatusWrapper", "IPluginWrapper", "IShare", "ExportWrapper", "ISharedSdkCallback", "CallWrapper")) {
            IBinder binder = Factory.query("main", name);
            assertNotNull(name, binder);
            assertTrue(name, binder.getInterfaceDescriptor().endsWith(".I" + name.replaceFirst("^I", "")));
        }
    }

    @Test
    public void prefsValueWrittenIsReadBack() throws Exception {
        Bundle set = new Bundle();
        set.putString("KEY_ARGS_FILE_NAME", "bridge_test");
        set.putString("KEY_ARGS_KEY", "answer");
        set.putString("KEY_ARGS_VALUE", "42");
        call("ISharePrefWrapper", "METHOD_SET_STRING", "", set);

        Bundle get = new Bundle();
        get.putString("KEY_ARGS_FILE_NAME", "bridge_test");
        get.putString("KEY_ARGS_KEY", "answer");
        get.putString("KEY_ARGS_DEF_VALUE", "none");
        assertEquals("42", call("ISharePrefWrapper", "METHOD_GET_STRING", "", get).getString("KEY_RETURN_RESULT"));
    }

    @Test
    public void loginStateIsReadThroughTheBridge() throws Exception {
        assertNull(call("ILoginWrapper", "METHOD_GET_LOG_INFO", "", new Bundle()));
        AuchorBean user = new AuchorBean();
        user.uid = "1001";
        user.token = "token-1001";
        user.nickname = "Quizzer";
        UserInfoManager.saveUserInfo(user);
        Bundle info = call("ILoginWrapper", "METHOD_GET_LOG_INFO", "", new Bundle());
        assertEquals("1001", info.getString("KEY_LOGININFO_QID"));
        assertEquals("Quizzer", info.getString("KEY_LOGININFO_NICKNAME"));
    }

    @Test
    public void statEventReachesTheStatServer() throws Exception {
        StatService.register();
        QHStatAgent.uploadUrl = StandInServer.baseUrl() + StatService.SDK_PATH;
        Bundle params = new Bundle();
        params.putString("round", "3");
        Bundle event = new Bundle();
        event.putString("KEY_ARGS_ID", "plugin_answer");
        event.putBundle("KEY_ARGS_BUNDLE", params);
        call("IStatWrapper", "METHOD_ON_EVENT", "", event);
        StatService.Received received;
        do {
            received = StatService.next(StatService.SDK_PATH, 10000);
            assertNotNull("no stat event", received);
        } while (!"plugin_answer".equals(received.params.get("event")));
        assertEquals("3", received.params.get("round"));
    }

    @Test
    public void urlDownloadAskedHiddenGivesAHiddenTask() throws Exception {
        DownloadServiceBinding.bind();
        String url = FileService.serve("hidden.bin", new byte[1024]);
        Bundle start = new Bundle();
        // Neither an app (1) nor a file (11): a plain URL download.
        start.putInt("KEY_DOWNLOAD_TYPE", 0);
        start.putString("KEY_DOWNLOAD_FILEURL", url);
        start.putInt("KEY_NOT_VISIBLE", 1);
        call("IDownloadWrapper", "METHOD_START_DOWNLOAD", "com.qihoo360.huajiao.answer", start);

        assertEquals(1, Services.taskManager.findByUrl(url).notVisible);
    }

    @Test
    public void startActivityThroughTheBridgeLaunchesThePluginActivity() throws Exception {
        File apk = new File(folder.getRoot(), "quizplugin.apk");
        Files.write(apk.toPath(), PluginApk.build(folder.getRoot(), "com.example.quizplugin", 3));
        assertTrue(new PluginInstaller().install("com.example.quizplugin", apk.getPath()));
        Bundle extras = new Bundle();
        extras.putString("round", "3");
        Bundle args = new Bundle();
        args.putString("KEY_ARGS_LAUNCH_PLUGIN_NAME", "com.example.quizplugin");
        args.putString("KEY_ARGS_CLASS_NAME", "com.example.quizplugin.EntryActivity");
        args.putBundle("KEY_ARGS_BUNDLE", extras);
        assertTrue(call("IStartWrapper", "METHOD_START_ACTIVITY", "", args).getBoolean("KEY_RETURN_RESULT"));

        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", started);
        assertEquals("com.example.quizplugin.EntryActivity", started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("round"));
    }

    @Test
    public void unknownMethodIsAnsweredAsEachStubSays() throws Exception {
        assertTrue(call("IDownloadWrapper", "METHOD_NO_SUCH", "", new Bundle()).isEmpty());
        assertTrue(call("CallWrapper", "METHOD_NO_SUCH", "", new Bundle()).isEmpty());
        assertNull(call("INetStatusWrapper", "METHOD_NO_SUCH", "", new Bundle()));
    }

    @Test
    public void exportCallReachesTheHandlerRegisteredForItsId() throws Exception {
        BundleHandler handler = new BundleHandler() {
            @Override
            public Bundle handle(int id, String method, Bundle args) {
                Bundle result = new Bundle();
                result.putString("echo", id + method + args.getString("x"));
                return result;
            }
        };
        WrapperDispatcher.getInstance().register(77, handler);
        try {
            IBinder binder = Factory.query("main", "ExportWrapper");
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Bundle args = new Bundle();
            args.putString("x", "!");
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            data.writeInt(77);
            data.writeString("ping");
            data.writeInt(1);
            args.writeToParcel(data, 0);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            assertEquals(1, reply.readInt());
            assertEquals("77ping!", Bundle.CREATOR.createFromParcel(reply).getString("echo"));
        } finally {
            WrapperDispatcher.getInstance().unregister(77, handler);
        }
    }

    @Test
    public void shareResultReachesTheCallbackRegisteredForItsPlatform() throws Exception {
        final List<String> results = new ArrayList<>();
        ShareCallback callback = new ShareCallback() {
            public void onShareSuccess() {
                results.add("success");
            }

            public void onShareFailed() {
                results.add("failed");
            }

            public void onShareCancel() {
                results.add("cancel");
            }
        };
        ShareCallbackStub.getInstance().registerCallback("1,2", callback);
        try {
            Bundle data = new Bundle();
            data.putString("SHARED_PLATFORMS", "2");
            data.putInt("SHARED_RESULT", 3);
            call("ISharedSdkCallback", "METHOD_SHARE_CALLBACK", "main", data);
            data.putString("SHARED_PLATFORMS", "5");
            call("ISharedSdkCallback", "METHOD_SHARE_CALLBACK", "main", data);
            assertEquals(Arrays.asList("cancel"), results);
        } finally {
            ShareCallbackStub.getInstance().unregisterCallback("1,2");
        }
    }
}
