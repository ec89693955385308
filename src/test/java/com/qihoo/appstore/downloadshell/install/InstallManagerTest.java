package com.qihoo.appstore.downloadshell.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.install.stat.InstallHijackStat;
import com.qihoo.appstore.install.InstallStatusChangeListener;
import com.qihoo.appstore.install.UnInstallStatusChangeListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo.downloadservice.Services;
import com.qihoo.downloadstat.DownloadStatParams;
import com.qihoo.downloadstat.DownloadStatReporter;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.pdown.uitls.Encoder;
import com.qihoo.productdatainfo.base.ApkUpdateInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FileService;
import standin.StatService;

/**
 * Installs and uninstalls through InstallManager as the app start sets it up: the check chain,
 * the installer the task's flags choose, and the package receiver of the installed-app inventory.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        // The file provider keeps the first test's folders for good; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The smart-install app (com.az1.do1) binds, and does nothing with the install.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.az1.do1").setPackage("com.az1.do1"), new ComponentName("com.az1.do1", "SmartInstaller"), new Binder());
    }

    @Test
    public void downloadedApkReachesSystemInstallerAndInstallEventUpdatesTaskAndInventory() throws Exception {
        QHDownloadResInfo info = downloadedTask("com.example.tiny", null);
        InstallManager.getInstance().install(app, info);

        Intent transfer = waitForStartedActivity();
        assertEquals(NormalInstallTransferActivity.class.getName(), transfer.getComponent().getClassName());
        final ShadowActivity transferActivity = shadowOf(Robolectric.buildActivity(NormalInstallTransferActivity.class, transfer).setup().get());
        Intent installer = waitFor(new Callable<Intent>() {
            public Intent call() {
                ShadowActivity.IntentForResult started = transferActivity.getNextStartedActivityForResult();
                return started != null ? started.intent : null;
            }
        });
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        // A file uri would be refused from Android 7 on; the installer reads the APK through the
        // app's file provider.
        assertEquals("content://com.huajiao.million.answer.sdk.fileprovider/files/apk-com.example.tiny2/com.example.tiny.apk",
                installer.getDataString());

        // The system installer installs it and the package receiver hears of it.
        PackageInfo installed = app.getPackageManager().getPackageArchiveInfo(info.savedPath, 0);
        assertEquals("com.example.tiny", installed.packageName);
        installed.applicationInfo.sourceDir = info.savedPath;
        announceInstalled(installed);

        assertEquals(206, Services.taskManager.findByPackage("com.example.tiny").extraMap.get("installStatus"));
        assertNotNull(LocalApkMgr.getInstance().getLocalApkMap().get("com.example.tiny"));
    }

    @Test
    public void installCancelledInTheSystemInstallerIsReportedAsFailed() throws Exception {
        StatService.register();
        QHDownloadResInfo info = downloadedTask("com.example.cancel", null);
        InstallManager.getInstance().install(app, info);

        final ShadowActivity transfer = shadowOf(Robolectric.buildActivity(NormalInstallTransferActivity.class, waitForStartedActivity()).setup().get());
        ShadowActivity.IntentForResult installer = waitFor(transfer::getNextStartedActivityForResult);
        transfer.receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        Intent report;
        do {
            report = waitFor(() -> shadowOf(app).getNextStartedService());
        } while (!HandleNormalInstallErrorIntentService.normalInstallErrorAction.equals(report.getAction()));
        Robolectric.buildIntentService(HandleNormalInstallErrorIntentService.class, report).handleIntent();

        StatService.Received failed;
        do {
            failed = StatService.next(StatService.SDK_PATH, 10000);
            assertNotNull("no install failure reported", failed);
        } while (!"nomal_install_failed".equals(failed.params.get("event")));
        assertEquals("com.example.cancel", failed.params.get("packageName"));
        assertEquals("100", failed.params.get("code"));
    }

    @Test
    public void signatureMismatchStopsInstallWithToast() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.signed";
        old.versionCode = 1;
        old.signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(app.getPackageManager()).installPackage(old);
        QHDownloadResInfo info = downloadedTask("com.example.signed", "00000000000000000000000000000000");
        listenToInstall();

        InstallManager.getInstance().install(app, info);

        waitForState(102);
        assertEquals("您原有应用版本与新版本签名不一致，需要卸载后才能安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void silentOnlyInstallWithoutRootTriesPmAndFailsWithoutInstallerScreen() throws Exception {
        QHDownloadResInfo info = downloadedTask("com.example.silent", null);
        listenToInstall();

        InstallManager.getInstance().onlySilentInstall(app, info);

        waitForState(-1001);
        assertFalse(InstallManager.getInstance().isPmInstallSupported());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedPatchMergeDownloadsWholeApkAgain() throws Exception {
        FileService.reset();
        DownloadStatReporter.statHost = DownloadStatParams.resHost = FileService.register();
        DownloadServiceBinding.bind();
        File oldApk = makeApk("com.example.diff", 1);
        PackageInfo old = app.getPackageManager().getPackageArchiveInfo(oldApk.getPath(), 0);
        old.applicationInfo.sourceDir = oldApk.getPath();
        shadowOf(app.getPackageManager()).installPackage(old);
        File patch = new File(oldApk.getParentFile(), "com.example.diff.patch");
        Files.write(patch.toPath(), new byte[]{1, 2, 3});
        ApkUpdateInfo update = new ApkUpdateInfo();
        update.packageName = "com.example.diff";
        QHDownloadResInfo info = downloadedTask(update, "com.example.diff", patch);
        info.downloadUrl = FileService.serve("diff-whole.apk", Files.readAllBytes(makeApk("com.example.diff", 2).toPath()));
        assertTrue(info.isValidApk());
        listenToInstall();

        InstallManager.getInstance().install(app, info);

        waitForState(102);
        assertFalse(patch.exists());
        assertFalse(info.isValidApk());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FileService.requests().toString().contains("diff-whole.apk") ? true : null;
            }
        });
    }

    @Test
    public void installedApkOtherThanTheDownloadedOneIsReportedAsHijack() throws Exception {
        UrlBuilder.statsHost = StatService.register();
        QHDownloadResInfo info = downloadedTask("com.example.hijack", null);
        info.md5 = Md5Utils.getFileMd5(info.savedPath);
        InstallHijackStat.getInstance().recordInstall(info);

        File other = makeApk("com.example.hijack", 3);
        PackageInfo installed = app.getPackageManager().getPackageArchiveInfo(other.getPath(), 0);
        installed.applicationInfo.sourceDir = other.getPath();
        installed.lastUpdateTime = System.currentTimeMillis() + 60000;
        announceInstalled(installed);

        String para = waitFor(new Callable<String>() {
            public String call() throws Exception {
                StatService.Received report = StatService.next("/c.html", 100);
                return report != null && report.params.containsKey("para1")
                        ? new String(Encoder.decode(report.params.get("para1")), "UTF-8") : null;
            }
        });
        assertTrue(para, para.contains("&installResult=700&fileMd5=" + info.md5 + "&resultFileMd5=" + Md5Utils.getFileMd5(other.getPath())));
        assertTrue(para, para.contains("&pkg=com.example.hijack&installPkg=com.example.hijack"));
    }

    @Test
    public void uninstallOfUserAppOpensSystemUninstaller() throws Exception {
        PackageInfo user = new PackageInfo();
        user.packageName = "com.example.user";
        shadowOf(app.getPackageManager()).installPackage(user);
        InstallManager.getInstance().addUnInstallListener(new UnInstallStatusChangeListener() {
            public boolean uninstallStatusChange(PackageInfo info, int status) {
                states.add(status);
                return false;
            }
        });

        assertTrue(InstallManager.getInstance().uninstall(app, app.getPackageManager().getPackageInfo("com.example.user", 0)));

        waitForState(1);
        Intent uninstaller = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
        assertEquals("package:com.example.user", uninstaller.getDataString());
    }

    /**
     * A finished download of an APK that aapt builds (version 2), stored as the download records
     * store it.
     */
    private QHDownloadResInfo downloadedTask(String packageName, String signMd5) throws Exception {
        ApkResInfo res = new ApkResInfo();
        res.apkSignatureMd5 = signMd5;
        return downloadedTask(res, packageName, makeApk(packageName, 2));
    }

    private QHDownloadResInfo downloadedTask(ApkResInfo res, String packageName, File file) {
        res.resPackageName = packageName;
        res.resName = packageName;
        res.versionCode = "2";
        res.downloadUrl = "http://down.360safe.com/" + packageName + ".apk";
        QHDownloadResInfo info = Services.taskManager.createOrFind(res, "");
        info.savedPath = file.getPath();
        info.downloadStatus = 200;
        return info;
    }

    private File makeApk(String packageName, int versionCode) throws Exception {
        File dir = new File(app.getFilesDir(), "apk-" + packageName + versionCode);
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"" + versionCode + "\"><application/></manifest>").getBytes("UTF-8"));
        File apk = new File(dir, packageName + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    /**
     * The system installs the package and broadcasts it, once the inventory's first load has
     * registered its package receiver.
     */
    private void announceInstalled(PackageInfo installed) throws Exception {
        shadowOf(app.getPackageManager()).installPackage(installed);
        final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).hasReceiverForIntent(added) ? true : null;
            }
        });
        app.sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void listenToInstall() {
        InstallManager.getInstance().addInstallListener(new InstallStatusChangeListener() {
            public boolean installStatusChange(QHDownloadResInfo info, int status) {
                states.add(status);
                return false;
            }
        });
    }

    private void waitForState(final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(state) ? true : null;
            }
        });
    }

    private Intent waitForStartedActivity() throws Exception {
        return waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
    }

    /**
     * Runs the main looper (and its delayed work) until the value shows up, for up to 20 s.
     */
    private <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            T result = value.call();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        throw new AssertionError("timed out; states " + states);
    }
}
