package com.qihoo.downloadservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.download.DownloadNotificationManager;
import com.qihoo.appstore.downloadshell.download.DownloadSuccessAction;
import com.qihoo.appstore.downloadshell.manager.DownloadInfoManager;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadResDB;
import com.qihoo.downloadstat.DownloadStatParams;
import com.qihoo.downloadstat.DownloadStatRecord;
import com.qihoo.downloadstat.DownloadStatReporter;
import com.qihoo.pendingid.PendingIdStore;
import com.qihoo.productdatainfo.base.ApkResInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.FileService;

/**
 * Downloads through the app's own chain: Services.downloadController, the DownloadService binder,
 * DownloadCore, DownloadWork and the engine, with the file served by the stand-in. The device is
 * on Wi-Fi: the engine restarts its task on a network it counts as poor.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    private String signMd5 = "00000000000000000000000000000000";

    @Before
    public void setUp() throws Exception {
        FileService.reset();
        DownloadStatReporter.statHost = DownloadStatParams.resHost = FileService.register();
        DownloadServiceBinding.bind();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Services.tipDialogs.addObserver(new DownloadObserver() {
            @Override
            public void onDownloadChange(QHDownloadResInfo info) {
                statuses.add(info.downloadStatus);
            }
        });
    }

    private static byte[] content(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Creates the task the way the app's callers do and starts it. */
    private QHDownloadResInfo start(String name, byte[] data, String md5) throws Exception {
        return start(name, data, md5, true);
    }

    private QHDownloadResInfo start(String name, byte[] data, String md5, boolean allowMobileData) throws Exception {
        return start(name, FileService.serve(name + ".apk", data), data.length, md5, allowMobileData);
    }

    private QHDownloadResInfo start(String name, String url, int size, String md5, boolean allowMobileData) throws Exception {
        ApkResInfo apk = new ApkResInfo();
        apk.resPackageName = "com.example." + name;
        apk.versionCode = "1";
        apk.resName = name;
        apk.downloadUrl = url;
        apk.resSize = size;
        apk.resMd5 = md5;
        apk.apkSignatureMd5 = signMd5;
        apk.serverId = "s1";
        QHDownloadResInfo info = Services.taskManager.createOrFind(apk, "&curpage=test");
        info.autoInstall = 0;
        info.allowMobileData = allowMobileData;
        Services.downloadController.customDownload(info, null, "test");
        return info;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static QHDownloadResInfo stored(QHDownloadResInfo info) {
        return Services.taskManager.findById(info.taskId);
    }

    @Test
    public void downloadCompletesToDiskThenReportsStat() throws Exception {
        final byte[] data = content(200 * 1024);
        final QHDownloadResInfo info = start("complete", data, md5(data));
        await(() -> stored(info).downloadStatus == 200
                && FileService.requests().stream().anyMatch(r -> r.startsWith(FileService.AFTER_STAT_PATH + "?para=")));

        assertArrayEquals(data, Files.readAllBytes(new File(stored(info).savedPath).toPath()));
        assertTrue(statuses.indexOf(192) >= 0 && statuses.indexOf(192) < statuses.indexOf(200));
        assertTrue(DownloadSuccessAction.successObserver.registered);
        // The notification singleton keeps the manager of the context it was made with.
        Field field = DownloadNotificationManager.class.getDeclaredField("notificationManager");
        field.setAccessible(true);
        NotificationManager manager = (NotificationManager) field.get(DownloadNotificationManager.getInstance());
        Notification notification = shadowOf(manager).getNotification(10008);
        assertNotNull(notification);
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("complete"));
    }

    @Test
    public void pauseThenResumeContinuesFromWhereItStopped() throws Exception {
        byte[] data = content(512 * 1024);
        FileService.throttle(8 * 1024, 60);
        final QHDownloadResInfo info = start("paused", data, md5(data));
        await(() -> stored(info).currentBytes > 64 * 1024);
        Services.downloadController.stopDownload(stored(info));
        await(() -> stored(info).downloadStatus == 193);
        long pausedAt = stored(info).currentBytes;
        assertTrue(pausedAt < data.length);

        FileService.throttle(64 * 1024, 0);
        Services.downloadController.startDownload(stored(info));
        await(() -> stored(info).downloadStatus == 200);
        assertArrayEquals(data, Files.readAllBytes(new File(stored(info).savedPath).toPath()));
        assertTrue(FileService.ranges().stream().anyMatch(r -> !r.startsWith("bytes=0-")));
    }

    @Test
    public void cancelRemovesTaskAndFiles() throws Exception {
        byte[] data = content(512 * 1024);
        FileService.throttle(8 * 1024, 60);
        final QHDownloadResInfo info = start("canceled", data, md5(data));
        await(() -> stored(info).currentBytes > 0);
        final String path = stored(info).savedPath;
        Services.serviceClient.cancelDownload(stored(info));
        // The task leaves the store, and its file and partial files leave the disk.
        final File file = new File(path);
        await(() -> stored(info) == null
                && file.getParentFile().list((dir, name) -> name.startsWith(file.getName())).length == 0);
    }

    @Test
    public void wifiOnlyTaskWaitsOnMobileData() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        byte[] data = content(100 * 1024);
        final QHDownloadResInfo info = start("wifionly", data, md5(data), false);
        await(() -> stored(info).downloadStatus == 10496);
    }

    @Test
    public void wrongMd5IsAVerifyFailure() throws Exception {
        byte[] data = content(100 * 1024);
        start("badmd5", data, "0123456789abcdef0123456789abcdef");
        // The failed check is reported as 492; the thread's exit then reports the same engine
        // success again, finds the file gone and leaves the task at 10498 (retry).
        await(() -> statuses.contains(492));
        assertFalse(statuses.contains(200));

        // With no signature from the server the file MD5 alone decides.
        final List<Integer> unsigned = Collections.synchronizedList(new ArrayList<Integer>());
        Services.tipDialogs.addObserver(info -> {
            if (info.taskId.equals("com.example.nosign1")) {
                unsigned.add(info.downloadStatus);
            }
        });
        signMd5 = "";
        start("nosign", data, "0123456789abcdef0123456789abcdef");
        await(() -> unsigned.contains(492) || unsigned.contains(200));
        assertFalse(unsigned.contains(200));
    }

    @Test
    public void missingFileEndsAsAFailedDownload() throws Exception {
        // The server answers 404, so its only address is blocked and the task has none left.
        final QHDownloadResInfo info = start("missing", FileService.register() + "dlfiles/missing.apk", 1024,
                "0123456789abcdef0123456789abcdef", true);
        await(() -> DownloadStatus.isError(stored(info).downloadStatus));
        Field field = DownloadNotificationManager.class.getDeclaredField("notificationManager");
        field.setAccessible(true);
        NotificationManager manager = (NotificationManager) field.get(DownloadNotificationManager.getInstance());
        await(() -> {
            Notification notification = shadowOf(manager).getNotification(10008);
            return notification != null
                    && "missing download failed".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });

        // The 404 puts the task in the pending list, which keeps it for a day from its start. The
        // start is set a second ahead for each task, and a restart comes after it.
        await(() -> PendingIdStore.getAll().contains(info.taskId)
                && System.currentTimeMillis() / 1000 > stored(info).startDownloadTime);
        final DownloadInfoManager restarted = new DownloadInfoManager();
        DownloadShellInitializer.pluginRegistry.executor.execute(() -> DownloadResDB.getInstance().loadAll(restarted));
        await(() -> restarted.getAll().containsKey(info.taskId));
    }

    @Test
    public void storedTaskComesBackAfterRestart() throws Exception {
        byte[] data = content(512 * 1024);
        FileService.throttle(8 * 1024, 60);
        final QHDownloadResInfo info = start("restart", data, md5(data));
        await(() -> stored(info).currentBytes > 64 * 1024);
        Services.downloadController.stopDownload(stored(info));
        await(() -> stored(info).downloadStatus == 193);

        // Loaded on the database thread, as DownloadInfoManager does at start, after the writes
        // queued there.
        final DownloadInfoManager restarted = new DownloadInfoManager();
        DownloadShellInitializer.pluginRegistry.executor.execute(() -> DownloadResDB.getInstance().loadAll(restarted));
        await(() -> restarted.getAll().containsKey(info.taskId));
        QHDownloadResInfo reloaded = restarted.getAll().get(info.taskId);
        assertEquals(193, reloaded.downloadStatus);
        assertEquals(info.downloadUrl, reloaded.downloadUrl);
        assertEquals(stored(info).savedPath, reloaded.savedPath);
        assertTrue(reloaded.currentBytes > 0);
    }

    @Test
    public void savedStatWithoutBeforeUrlKeepsItsAfterUrlWhenReloaded() {
        // As the before-download stat saves it: only the after-download URL is set.
        DownloadStatRecord record = new DownloadStatRecord();
        record.downloadId = "pending-after-stat";
        record.afterDownloadStatUrl = DownloadStatReporter.statHost + "stat/c.html?para=after";
        record.downloadProcessId = 4321;
        record.time = System.currentTimeMillis();
        HashMap<String, DownloadStatRecord> saved = new HashMap<>();
        saved.put(record.downloadId, record);
        DownloadStatRecord.saveAll(saved);

        HashMap<String, DownloadStatRecord> reloaded = new HashMap<>();
        DownloadStatRecord.loadAll(reloaded);
        DownloadStatRecord back = reloaded.get(record.downloadId);
        assertEquals(record.afterDownloadStatUrl, back.afterDownloadStatUrl);
        assertEquals(4321, back.downloadProcessId);
        assertEquals(record.time, back.time);
    }
}
