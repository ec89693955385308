package qihoo.answer.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huajiao.million.R;
import com.norretro.AppResources;
import com.norretro.dialog.CommonDialog;
import com.qihoo.appstore.downloadshell.install.NormalInstallTransferActivity;
import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo.plugin.PluginApk;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.FileSizeFormatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.AntiHijackSigner;
import standin.UpdateService;

/**
 * Self-update asked by the user (mode 1): a newer version on the update server opens the update
 * dialog with its version and size, and confirming downloads the APK and hands it to the
 * installer; with no newer version the dialog says the app is the latest.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void pointAtStandIn() throws Exception {
        DownloadServiceBinding.bind();
        // The smart-install app (com.az1.do1) is not on this device.
        shadowOf(app).declareActionUnbindable("com.az1.do1");
        AntiHijackSigner.installKey(RuntimeEnvironment.getApplication());
        UrlBuilder.setHosts(UpdateService.register());
    }

    private CommonDialog requestUpdateDialog() throws Exception {
        UpdateManager.getInstance().requestUpdate(1);
        Intent dialogIntent = null;
        for (int i = 0; i < 300 && dialogIntent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            dialogIntent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(UpdateDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        Robolectric.buildActivity(UpdateDialogActivity.class, dialogIntent).setup();
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(CommonDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = PluginApk.build(folder.getRoot(), app.getPackageName(), 2);
        UpdateService.offerApp(2, "2.0.0", "new questions", apk);
        CommonDialog dialog = requestUpdateDialog();
        assertTrue(text(dialog, AppResources.IdRes.common_dialog_content).contains("2.0.0"));
        assertTrue(text(dialog, AppResources.IdRes.common_dialog_positive_btn).contains(FileSizeFormatter.formatFileSize(app, apk.length)));

        dialog.findViewById(AppResources.IdRes.common_dialog_positive_btn).performClick();
        Intent install = null;
        for (int i = 0; i < 300 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(NormalInstallTransferActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(app.getPackageName(), install.getStringExtra("apk_packageName"));
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getStringExtra("apk_file_path")).toPath()));
    }

    @Test
    public void noNewerVersionSaysLatestVersion() throws Exception {
        UpdateService.offerApp(0, null, null, null);
        CommonDialog dialog = requestUpdateDialog();
        assertEquals(app.getString(R.string.be_latest_version), text(dialog, AppResources.IdRes.common_dialog_content));
    }
}
