/*
 * Keeps an in-memory map of installed apps and answers install and version queries from it. `init`
 * starts a background load through `LocalApkInfoDb` with the shared instance as listener. The
 * loader's callbacks fill the map and merge extra data into it. The first `onAllApkInfosLoaded`
 * sets `dataLoaded`, tells listeners, and registers a package broadcast receiver. From then on,
 * add, replace and remove broadcasts update the map, the download task status and install
 * statistics. Queries read the map once `dataLoaded` is set, and ask the package manager directly
 * before that. The listener list is guarded by a lock on `PackageChangeListener.class`.
 */
package com.qihoo.appstore.downloadshell.apkinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.appstore.downloadshell.compat.stat.PmpStatReporter;
import com.qihoo.appstore.downloadshell.install.stat.InstallHijackStat;
import com.qihoo.appstore.stat.InstallStatHelper;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.base.LocalApkInfo;
import com.qihoo.productdatainfo.base.PMPItem;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppLabelReader;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.RomChecker;
import com.qihoo.utils.SafetySpaceUtils;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocalApkMgr implements LocalApkInfoDb.ApkInfoListener {
    /**
     * Created on the first `reportInstallSuccess` call, then shared by every later call to run
     * install statistics in order.
     */
    public static TaskExecutor installStatThread = null;

    /**
     * Keyed by `LocalApkInfo.getKey()`. It is written by the loader callbacks, by main-thread
     * runnables and by the broadcast receiver, and read by the query methods. Lookups also try the
     * lowercased package name.
     */
    private final Map<String, LocalApkInfo> localApkMap = new ConcurrentHashMap<>();

    // dataLoaded == true 表示 localApkMap 已准备好
    private boolean dataLoaded = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in `init`. It is null until then and is passed to `LocalApkInfoDb.addOneApk` for each
     * added package.
     */
    private PackageManager packageManager;
    /**
     * Read and written only while holding the lock on `PackageChangeListener.class`. It holds no
     * nulls and no duplicates.
     */
    private final List<PackageChangeListener> packageChangeListeners = new ArrayList<>();

    public interface PackageChangeListener {
        void onDataLoaded();

        /**
         * The type passed in is 0 for an added package, 1 for a replaced one and 2 for a removed
         * one. For removals `packageInfo` is null.
         */
        void onPackageChanged(final int type,
                              final Intent intent,
                              final PackageInfo packageInfo,
                              final String pkg);

        void onUninstallDataLoaded();
    }

    public static LocalApkMgr getInstance() {
        // This is the same object that `init` hands to `LocalApkInfoDb` as the listener.
        return DownloadShellInitializer.compatRegistry;
    }

    /**
     * 获取app的计数
     */
    private long getCounter(String packageName) {
        long counter = 0;
        if (!TextUtils.isEmpty(packageName)) {
            LocalApkInfo apk = localApkMap.get(packageName);
            if (apk != null) {
                counter = apk.updateTimes;
            }
            // A zero count in the map entry falls back to the persisted store. For example, an
            // entry with 0 and a stored value of 3 returns 3. A missing entry also reads the
            // store.
            if (counter == 0) {
                counter = UpdateTimesStore.getUpdateTimes(AppContextHolder.getContext(), packageName);
            }
        }
        return counter;
    }

    /**
     * app的计数加一并保存
     */
    public void incrementCounter(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            // For example, if the current count is 4, the store and the map entry both get 5. If
            // the package has no map entry, only the store is updated.
            long count = getCounter(packageName) + 1;
            UpdateTimesStore.setUpdateTimes(AppContextHolder.getContext(), packageName, count);
            LocalApkInfo apk = localApkMap.get(packageName);
            if (apk != null) {
                apk.updateTimes = count;
            }
        }
    }

    @Override
    public void onAllApkInfosLoaded(final HashMap<String, LocalApkInfo> allApkInfoMap) {

        // Entries with a non-empty key are added directly. Entries with an empty key are kept only
        // if the package is still installed.
        try {
            for (Map.Entry<String, LocalApkInfo> entry : allApkInfoMap.entrySet()) {
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    Logger.assertTrue(false);
                } else {
                    LocalApkInfo concurrentApkInfo = entry.getValue();
                    if (!TextUtils.isEmpty(concurrentApkInfo.getKey())) {
                        try {
                            Logger.debug("LocalApkMgr", "onLoadAllApkSimpleInfoFinish " + concurrentApkInfo.getKey() + " " + concurrentApkInfo.versionName + " " + concurrentApkInfo.versionCode);
                            localApkMap.put(concurrentApkInfo.getKey(), concurrentApkInfo);
                        } catch (ArrayStoreException e) {
                            // The report includes both maps to help diagnose the rejected value.
                            CrashReporter.getInstance().report(e, "onLoadAllApkSimpleInfoFinish.allApkSizeInfoMap = " + allApkInfoMap + ", localApkMap = " + localApkMap);
                        }
                    } else if (ApkUtils2.isInstalled(AppContextHolder.getContext(), entry.getValue().packageName)) {
                        localApkMap.put(entry.getValue().getKey(), entry.getValue());
                    } else {
                        Logger.assertTrue(false, "onLoadAllApkSimpleInfoFinish " + entry.getValue().packageName);
                    }
                }
            }

        } finally {
            // This runs even if the loop throws. The first call flips `dataLoaded` and runs
            // `loadData`, so listeners get `onDataLoaded` and the receiver is registered only once
            // through here.
            if (!dataLoaded) {
                dataLoaded = true;
                loadData();
            }
        }
    }

    @Override
    public void onCacheLoaded(final HashMap<String, LocalApkInfo> allUninstalledApkInfoMap) {

        // Cached data is merged into the existing entry, found by lowercased package name. A new
        // entry is added only for a package still installed. Listeners are told afterwards, even
        // when nothing matched.
        for (Map.Entry<String, LocalApkInfo> entry : allUninstalledApkInfoMap.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                Logger.assertTrue(false);
            } else {
                final String packageName = entry.getValue().packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    // This lookup matches only when the entry's key equals the lowercased package
                    // name.
                    LocalApkInfo apkInfo = localApkMap.get(entry.getValue().packageName.toLowerCase());
                    if (apkInfo != null) {
                        Logger.debug("LocalApkMgr", "onLoadAllUninstallInfoFinish " + packageName + " " + apkInfo.versionName + " " + apkInfo.versionCode);
                        apkInfo.merge(entry.getValue());
                    } else if (ApkUtils2.isInstalled(AppContextHolder.getContext(), entry.getValue().packageName)) {
                        localApkMap.put(entry.getValue().getKey(), entry.getValue());
                    }
                }
            }
        }
        Logger.trace("onLoadAllUninstallInfoFinish");
        synchronized (PackageChangeListener.class) {
            for (PackageChangeListener listener : packageChangeListeners) {
                listener.onUninstallDataLoaded();
            }
        }
    }

    @Override
    public void onFullInfoLoaded(final HashMap<String, LocalApkInfo> fullInfoApkInfoMap, boolean obsolete) {

        // Same merge as `onCacheLoaded`, but no listener is notified.
        for (Map.Entry<String, LocalApkInfo> entry : fullInfoApkInfoMap.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                Logger.assertTrue(false);
            } else {
                final String packageName = entry.getValue().packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    LocalApkInfo apkInfo = localApkMap.get(entry.getValue().packageName.toLowerCase());
                    if (apkInfo != null) {
                        Logger.debug("LocalApkMgr", "onLoadAllApkFullInfoFinish " + packageName + " " + apkInfo.versionName + " " + apkInfo.versionCode);
                        apkInfo.merge(entry.getValue());
                    } else {
                        Logger.debug("LocalApkMgr", "onLoadAllApkFullInfoFinish " + packageName + " xxxxxx");
                        if (ApkUtils2.isInstalled(AppContextHolder.getContext(), entry.getValue().packageName)) {
                            localApkMap.put(entry.getValue().getKey(), entry.getValue());
                        }
                    }
                }
            }
        }
        // When the loaded data is flagged obsolete, every entry in the given map is handed back to
        // the database for a full refresh.
        if (obsolete) {
            LocalApkInfoDb.getInstance().markAllForFullRefresh(fullInfoApkInfoMap);
        }
    }

    @Override
    public void onApkInfoAdded(final LocalApkInfo newApkInfo) {
        // The map update and the save both run on the main thread, after any work already queued
        // there. The whole map is saved, not just the new entry.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                localApkMap.put(newApkInfo.getKey(), newApkInfo);
                LocalApkInfoDb.getInstance().saveApkInfos(localApkMap);
            }
        });
    }

    @Override
    public void onApkInfoRemoved(final String packageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // `removeApk` takes the entry out of the map before asking the database to remove
                // it, so this saves the map after the removal.
                LocalApkInfoDb.getInstance().saveApkInfos(localApkMap);
            }
        });
    }

    /**
     * This is reached only from the `finally` block, once `dataLoaded` is true. Listeners are told
     * first, then the receiver starts delivering package changes.
     */
    private void loadData() {
        Logger.trace("onLoadData");
        synchronized (PackageChangeListener.class) {
            for (PackageChangeListener listener : packageChangeListeners) {
                listener.onDataLoaded();
            }
        }
        registerPackageReceiver(AppContextHolder.getContext());
    }

    public void init(Context context) {
        packageManager = context.getPackageManager();
        // The load runs off the calling thread. Its results arrive through the listener callbacks
        // above.
        DownloadShellInitializer.pluginRegistry.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LocalApkInfoDb.getInstance().loadAllApkInfo2(packageManager, DownloadShellInitializer.compatRegistry);
            }
        });
    }

    public void addPackageChangeListener(PackageChangeListener listener) {
        Logger.trace("addPackageChangeListener");
        synchronized (PackageChangeListener.class) {
            // Null listeners are ignored and a listener already present is not added twice.
            if (listener != null) {
                if (!packageChangeListeners.contains(listener)) {
                    packageChangeListeners.add(listener);
                }
            }
        }
    }

    public void removePackageChangeListener(PackageChangeListener listener) {
        Logger.trace("removePackageChangeListener");
        synchronized (PackageChangeListener.class) {
            if (listener != null) {
                packageChangeListeners.remove(listener);
            }
        }
    }

    /**
     * 返回当前是否安装
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        if (null == packageName || null == context) {
            return false;
        }
        // The app's own package always counts as installed.
        if (packageName.equals(context.getPackageName())) {
            return true;
        }
        PackageInfo apkInfo = getInstalledPackageInfo(context, packageName);
        boolean isInstalled = apkInfo != null;

        // When no package info is found and the ROM check passes, `SafetySpaceUtils` can still
        // report the package as installed.
        if (!isInstalled
                && RomChecker.is360Rom()
                && SafetySpaceUtils.isPackageSafe(packageName, HttpConfig.hasVisibleActivity())) {
            isInstalled = true;
        }
        return isInstalled;
    }

    public boolean isInstalledAtLeast(Context context, String packageName, String minVersion) {
        // Passes `requireEq` false, so any installed version at or above `minVersion` passes.
        return isInstalledAtLeast(context, packageName, minVersion, false);
    }

    /**
     * 如果apk已经安装且版本>=requireVersion，返回true
     */
    public boolean isInstalledAtLeast(Context context, String packageName, String minVersion, boolean requireEq) {
        Logger.assertTrue(!TextUtils.isEmpty(packageName));
        PackageInfo installApkInfo = getInstalledPackageInfo(context, packageName);
        boolean isAtLeast = false;
        // For example, an installed `versionCode` of 120 with `minVersion` "100" passes when
        // `requireEq` is false and fails when it is true.
        if (installApkInfo != null && requireEq && installApkInfo.versionCode == NumberParser.toInt(minVersion)
                || installApkInfo != null && !requireEq && installApkInfo.versionCode >= NumberParser.toInt(minVersion)) {
            isAtLeast = true;
        }

        if (!isAtLeast) {
            if (installApkInfo != null) {
                // An installed system app passes whatever its version.
                isAtLeast = ApkUtils2.isSystemApp(installApkInfo.applicationInfo);
            }
        }
        if (!isAtLeast && RomChecker.is360Rom()
                && SafetySpaceUtils.isPackageSafe(packageName, HttpConfig.hasVisibleActivity())
                ) {
            isAtLeast = true;
        }
        return isAtLeast;
    }

    /**
     * 比较安装版本与apk版本
     * @param version apk版本
     * @param eq 版本是否相等
     */
    public int getInstallState(Context context, String packageName, String version, boolean eq) {

        Logger.assertTrue(!TextUtils.isEmpty(packageName));
        if (null == packageName || null == context) {
            return 0;
        }
        int ver = 0;
        // A package that `SafetySpaceUtils` reports as safe returns -3 without parsing the version
        // or reading package info.
        if (SafetySpaceUtils.isPackageSafe(packageName, HttpConfig.hasVisibleActivity())) {
            return -3;
        } else {
            try {
                // An unparseable version leaves `ver` at 0.
                ver = Integer.parseInt(version);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            PackageInfo installApkInfo = getInstalledPackageInfo(context, packageName);
            // `installApkInfo` may be null here. `ApkUtils2.compareVersion` decides the result in
            // that case.
            int st = ApkUtils2.compareVersion(installApkInfo, ver, eq);
            return st;
        }
    }

    public PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        if (Logger.isDebug()) {
            Logger.debug("LocalApkMgr", "getInstalledApp packageName=" + packageName);
        }
        PackageInfo installApkInfo = null;
        do {
            // Once loaded, only the map is consulted, first by exact name and then lowercased. A
            // miss returns null even if the package manager knows the package.
            if (dataLoaded) {
                LocalApkInfo apkInfo = localApkMap.get(packageName);
                if (apkInfo == null) {
                    apkInfo = localApkMap.get(packageName.toLowerCase());
                }
                if (apkInfo != null) {
                    installApkInfo = apkInfo.packageInfo;
                }

            } else {
                // Before loading finishes, the package manager is queried directly. An invalid
                // `versionCode` is replaced by a re-read value.
                installApkInfo = ApkUtils2.getPackageInfo(context, packageName);

                // versionCode 无效时重新读取
                if(installApkInfo!=null && !ApkUtils2.isValidVersionCode(installApkInfo.versionCode))
                    installApkInfo.versionCode =   ApkUtils2.readVersionCode(installApkInfo, AppContextHolder.getContext().getPackageManager(), 512, null);
            }
        } while (false);
        return installApkInfo;
    }

    public LocalApkInfo getInstalledApkInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        if (Logger.isDebug()) {
            Logger.debug("LocalApkMgr", "getInstalledApp packageName=" + packageName);
        }
        LocalApkInfo installApkInfo = null;
        // Before loading finishes this always returns null. There is no package manager fallback
        // here.
        if (dataLoaded) {
            LocalApkInfo apkInfo = localApkMap.get(packageName);
            if (apkInfo == null) {
                apkInfo = localApkMap.get(packageName.toLowerCase());
            }
            if (apkInfo != null) {
                installApkInfo = apkInfo;
            }

        }
        return installApkInfo;
    }

    public Map<String, LocalApkInfo> getLocalApkMap() {
        // A read-only view backed by the live map, so later additions and removals show through
        // it.
        return Collections.unmodifiableMap(localApkMap);
    }


    /**
     * 返回本地所有非系统App
     * @return 返回本地非系统App
     */
    public List<LocalApkInfo> getInstalledNonSystemApks() {
        Map<String, LocalApkInfo> localApks = getLocalApkMap();
        Logger.debug("LocalApkMgr", "getInstalledNonSystemApks begin " + localApks.size());
        List<LocalApkInfo> nonSystemApks = new ArrayList<>();
        for (Map.Entry<String, LocalApkInfo> entry : localApks.entrySet()) {
            if (entry == null) {
                continue;
            }
            LocalApkInfo apkInfo = entry.getValue();
            // Entries without package info or application info are skipped, along with system
            // apps.
            if (apkInfo != null
                    && apkInfo.packageInfo != null
                    && apkInfo.packageInfo.applicationInfo != null
                    && !apkInfo.isSystem) {

                Logger.debug("LocalApkMgr", "getInstalledNonSystemApks " + apkInfo.label);
                nonSystemApks.add(entry.getValue());

            }
        }
        Logger.debug("LocalApkMgr", "getInstalledNonSystemApks end " + nonSystemApks.size());
        return nonSystemApks;
    }

    //判断任务
    private boolean hasDownloadTask(String packageName) {
        // This reads the package manager, not the map. The task id is the package name followed by
        // the version code, for example "com.example.app" with 120 gives "com.example.app120". If
        // that misses, the lookup falls back to a search by package.
        PackageInfo installApkInfo = ApkUtils2.getPackageInfo(AppContextHolder.getContext(), packageName);
        if (installApkInfo == null) {
            return false;
        }
        QHDownloadResInfo resInfo = Services.taskManager.findById(installApkInfo.packageName + installApkInfo.versionCode);
        if (resInfo == null) {
            resInfo = Services.taskManager.findByPackage(installApkInfo.packageName);
        }
        return resInfo != null && resInfo.djItem != null;
    }

    /**
     * 注册apk安装或卸载后的广播接收器
     */
    private void registerPackageReceiver(Context context) {
        BroadcastReceiver mBr = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String dataUrl = intent.getDataString();
                if (!TextUtils.isEmpty(dataUrl)) {
                    // For "package:com.example.app" this yields "com.example.app". With no colon,
                    // `indexOf` returns -1 and the whole string is used.
                    final String packageName = dataUrl.substring(dataUrl.indexOf(':') + 1);
                    // Broadcasts about this app's own package are ignored.
                    if (!context.getPackageName().equals(packageName)) {
                        switch (action) {
                            case Intent.ACTION_PACKAGE_ADDED:
                                if (Logger.isDebug() && !TextUtils.isEmpty(packageName)) {
                                    Logger.debug("LocalApkMgr", "registerPackageReceiver add " + packageName + " " + ApkUtils2.getPackageDesc(packageName));
                                }
                                // The download task is marked with this status code before the map
                                // entry is added.
                                setResStatus(packageName, 206);

                                // Type 0 marks an addition for listeners.
                                addOneApk(packageName, intent, 0, dataUrl);
                                reportInstallSuccess(context, packageName, hasDownloadTask(packageName));

                                if (RomChecker.is360Rom()) {
                                    SafetySpaceUtils.clearCache(context, packageName);
                                }
                                break;

                            case Intent.ACTION_PACKAGE_REMOVED:
                                Logger.debug("LocalApkMgr", "registerPackageReceiver remove " + packageName);
                                if (!TextUtils.isEmpty(packageName)) {
                                    setResStatus(packageName, 230);
                                    removeApk(packageName);
                                    // Type 2 with null package info, sent after the map entry is
                                    // gone.
                                    notifyPackageChanged(2, intent, null, packageName);
                                    if (RomChecker.is360Rom()) {
                                        SafetySpaceUtils.clearCache(context, packageName);
                                    }
                                }
                                break;

                            case Intent.ACTION_PACKAGE_REPLACED:
                                // Type 1 marks a replacement. Unlike an add, the task status is
                                // not changed, and a night silent install may be recorded.
                                addOneApk(packageName, intent, 1, dataUrl);
                                reportInstallSuccess(context, packageName, hasDownloadTask(packageName));
                                saveNightSilentInstallApp(packageName);
                                break;
                        }
                    }
                }
            }
        };
        Logger.debug("LocalApkMgr", "registerPackageReceiver");
        IntentFilter iFilter = new IntentFilter();
        iFilter.addDataScheme("package");
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Registered with the context from `loadData`. Every broadcast after this goes through
        // `onReceive` above.
        context.registerReceiver(mBr, iFilter);
    }

    public void setResStatus(String pkg, final int installStatus) {
        if (!TextUtils.isEmpty(pkg)) {
            QHDownloadResInfo resInfo = Services.taskManager.findByPackage(pkg);
            // Only a task whose `resId` exactly equals the package name is updated.
            if (resInfo != null && pkg.equals(resInfo.resId)) {
                resInfo.setInstallStatus(installStatus);
                Services.taskManager.findByInfo(resInfo);
            }
        }
    }

    public static void reportInstallSuccess(final Context context, final String packageName, final boolean hasDownloadtask) {
        // The stat thread is started on the first call and reused by every later one.
        if (installStatThread == null) {
            installStatThread = new TaskExecutor("Install_suc_stat_thead");
            installStatThread.start();
        }
        installStatThread.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(packageName)) {
                    final PackageInfo info = LocalApkMgr.getInstance().getInstalledPackageInfo(context, packageName);
                    final QHDownloadResInfo[] res = new QHDownloadResInfo[]{null};
                    // 在主线程查询下载任务，最多等待2秒
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The task lookup is posted to the main thread only when the version code is
                    // valid. Otherwise `res[0]` stays null and the stat uses an empty parameter.
                    if (info != null && ApkUtils2.isValidVersionCode(info.versionCode)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                res[0] = Services.taskManager.findByIdAndUrl(packageName, "" + info.versionCode);
                                latch.countDown();
                            }
                        });
                        try {
                            // After 2 seconds the wait ends whether or not the lookup has run. In
                            // that case `res[0]` is still null and an empty parameter is sent.
                            latch.await(2, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    boolean isStat = res[0] != null ? StatHelper.onAppInstalled(packageName, hasDownloadtask, res[0].downloadStatUrlPara) :StatHelper.onAppInstalled(packageName, hasDownloadtask,"");
                    InstallStatHelper.onAppInstalled(context, packageName, hasDownloadtask);
                    InstallHijackStat.getInstance().checkInstallResult(packageName);
                    // The PMP install event is sent only when `StatHelper` reports that it
                    // recorded the install.
                    if (isStat) {
                        PmpStatReporter.statEvent(packageName, PMPItem.EVENT_INSTALL);
                    }
                }
            }
        });
    }

    public void removeApk(String packageName) {
        // The map entry and the database record are both removed under the lowercased name. `this`
        // is passed so the database can call back through `onApkInfoRemoved`.
        localApkMap.remove(packageName.toLowerCase());
        LocalApkInfoDb.getInstance().removeOneApk(packageName.toLowerCase(), this);
    }

    private void notifyPackageChanged(int addOrDelete,
                                      final Intent intent,
                                      final PackageInfo packageInfo,
                                      final String pkg) {

        Logger.trace("notifyPackageChanged");
        // Listeners run synchronously on the caller's thread while the class lock is held.
        synchronized (PackageChangeListener.class) {
            for (PackageChangeListener listener : packageChangeListeners) {
                listener.onPackageChanged(addOrDelete, intent, packageInfo, pkg);
            }
        }

    }

    private void addOneApk(String packageName, Intent intent, int addOrDelete, String dataUrl) {
        {
            QHDownloadResInfo dres = Services.taskManager.findByPackage(packageName);
            // A flag of 1 reports true and any other positive value reports false. A value of 0 or
            // less sends no event.
            if (dres != null && dres.getRecentlyOpenOrCommonSoft() > 0) {
                StatHelper.onInstallEvent(dres.getRecentlyOpenOrCommonSoft() == 1 ? true : false, dres.serverId, "installed");
            }
        }
        LocalApkInfo apkInfo = new LocalApkInfo();
        PackageInfo packageInfo = ApkUtils2.getPackageInfo(AppContextHolder.getContext(), packageName, PackageManager.GET_SIGNATURES);
        // If the package can no longer be read, the problem is reported and no entry, notification
        // or database update follows.
        if (packageInfo == null) {
            CrashReporter.getInstance().report(new RuntimeException("addOneApk"), "addOneApk packageInfo == null " + packageName + " " + dataUrl);
            return;
        }

        LocalApkInfoDb.getInstance().initLocalApkSimpleInfo(apkInfo, packageInfo);
        // The entry is first built from basic package info. The database then loads fuller info
        // and reports back through the listener callbacks.
        localApkMap.put(apkInfo.getKey(), apkInfo);

        notifyPackageChanged(addOrDelete, intent, apkInfo.packageInfo, apkInfo.packageName);
        LocalApkInfoDb.getInstance().addOneApk(packageManager, addOrDelete, packageName, this);
    }

    public String getAppLabel(Context context, PackageManager pm, PackageInfo packageInfo) {
        String label = AppLabelReader.getInstance().getAppLabel(packageInfo);
        // An empty label from `AppLabelReader` falls back to `ApkUtils2`.
        if (TextUtils.isEmpty(label)) {
            label = ApkUtils2.getAppLabel(context, pm, packageInfo);
        }
        return label;
    }

    /**
     * 夜间静默安装APP，保存
     */
    private void saveNightSilentInstallApp(String resId){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 在00:30 ~ 07:00期间安装的应用，存到缓存 key：night_silent_install_apps

        if ((hour == 0 && minute >= 30) ||(hour >= 1 && hour < 7)) {
            QHDownloadResInfo resInfo = Services.taskManager.findByPackage(resId);
            // Only tasks with both silent flags equal to 1 are recorded.
            if (resInfo != null && resInfo.isUpdateSilentTask == 1 && resInfo.onlySilentInstall == 1) {
                String lastApps = AppstoreSharePref.getStringSetting("night_silent_install_apps", "");
                Logger.debug("NightSilentInstallNotify","lastApps:"+lastApps);
                StringBuilder newApps = new StringBuilder(lastApps);
                if (newApps.length() != 0) {
                    newApps.append("\\|");
                }
                // Each record is the package name, resource name and version joined by
                // underscores, appended after the separator to the earlier records.
                newApps.append(resId).append("_").append(resInfo.resName).append("_").append(resInfo.version);
                Logger.debug("NightSilentInstallNotify","newapps:"+newApps.toString());
                AppstoreSharePref.setStringSetting("night_silent_install_apps", newApps.toString());
            }
        }
    }
}
