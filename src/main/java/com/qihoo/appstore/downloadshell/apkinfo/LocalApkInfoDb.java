/*
 * Builds an in-memory map of installed-package details (LocalApkInfo) and reports it through
 * ApkInfoListener in stages. loadAllApkInfo2 runs on the calling thread. It lists installed
 * packages, fills basic fields, merges the on-disk cache, measures sizes, then computes labels,
 * pinyin and hashes, posting a callback to the main looper after each stage. The same HashMap is
 * passed to every callback while later stages keep writing to it. Single-package add, remove and
 * save requests are handed to the plugin registry's executor instead.
 */
package com.qihoo.appstore.downloadshell.apkinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.productdatainfo.base.LocalApkInfo;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileSizeFormatter;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.Md5Utils2;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.PackageListHelper;
import com.qihoo.utils.PackageStatsHelper;
import com.qihoo.utils.RandomUtils;
import com.qihoo.utils.ShellExecutor;
import com.qihoo.utils.pinyin.PinyinHelper;
import com.qihoo.utils.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalApkInfoDb {
    /**
     * Created eagerly; every caller of getInstance shares this one object and its cache store.
     */
    private static final LocalApkInfoDb instance = new LocalApkInfoDb();
    /**
     * Every loadAllApkInfo2 callback is posted through this handler, so listeners receive those on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Persisted entries: read into the result map by loadAllFromCache2 and written by
     * saveApkInfos.
     */
    private final LocalApkInfoDb2 cacheStore = new LocalApkInfoDb2();


    public static LocalApkInfoDb getInstance() {
        return instance;
    }

    /**
     * 加载所有已安装应用的信息，分阶段在主线程回调
     */
    public void loadAllApkInfo2(final PackageManager pm, ApkInfoListener listener) {
        // Callbacks arrive in a fixed order: onAllApkInfosLoaded after basic fields, onCacheLoaded
        // after the cache merge, refresh, sizes and labels, then onFullInfoLoaded with whether any
        // full field was recomputed. All the work between posts runs on the caller's thread, so
        // calling this from the main thread blocks it for the whole load.
        final HashMap<String, LocalApkInfo> resultMap = new HashMap<String, LocalApkInfo>();
        List<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();
        long start;
        try {
            // The cache store is initialised before anything in this load reads from it.
            cacheStore.init();
            start = SystemClock.elapsedRealtime();
            Logger.debug("");
            if (Logger.isDebug()) {
                Logger.debug("LocalApkInfoDb", "loadAllApkInfo() begin " + (SystemClock.elapsedRealtime() - start) + " pm = " + pm);
            }

            try {
                // The new RuntimeException carries the current call stack, so the log shows who
                // triggered the package listing.
                Logger.error("LocalApkInfoDb", "getInstalledPackages() ... ", new RuntimeException());
                //获取所有已安装应用的PackageInfo集合
                packageInfoList = PackageListHelper.getInstance().getInstalledPackages2(pm, 576);
            } catch (Throwable e) {
                Logger.error("LocalApkInfoDb", "loadAllApkInfo() QHPackageManager.getInstalledPackages" + " exception ", e);
            }
            if (Logger.isDebug()) {
                Logger.debug("LocalApkInfoDb", "loadAllApkInfo() QHPackageManager.getInstalledPackages"+ " " + (packageInfoList == null ? 0 : packageInfoList.size()) + " " + (SystemClock.elapsedRealtime() - start));
            }
            // A null or empty listing records a stat event, then is replaced by an empty list so
            // every later loop simply does nothing.
            if (packageInfoList == null || packageInfoList.isEmpty()) {
                StatHelper.onEvent("apk_infos", DeviceInfo.getInfoValue(1), DeviceInfo.getInfoValue(13));
            }
            if (packageInfoList == null)
                packageInfoList = new ArrayList<PackageInfo>();

            // Entries are stored under info.getKey(), while every later stage looks them up by the
            // lowercased package name; entries that are null or have an empty package name are
            // skipped here and in every stage.
            for (PackageInfo p : packageInfoList) {
                if (p != null && !TextUtils.isEmpty(p.packageName)) {
                    LocalApkInfo info = new LocalApkInfo();
                    info.packageInfo = p;
                    info.packageName = p.packageName;
                    resultMap.put(info.getKey(), info);
                }
            }
            if (Logger.isDebug()) {
                Logger.debug("LocalApkInfoDb", "loadAllApkInfo() load ignore info " + packageInfoList.size() + " " + (SystemClock.elapsedRealtime() - start));
            }
            fillSimpleInfos(pm, packageInfoList, resultMap);
            if (Logger.isDebug()) {
                Logger.debug("LocalApkInfoDb", "loadAllApkInfo() LoadAllSimpleApkInfo " + packageInfoList.size() + " " + (SystemClock.elapsedRealtime() - start));
            }
        } finally {
            // Posted from finally so the first callback is sent even if something above throws; in
            // that case the exception propagates and none of the later stages or callbacks run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAllApkInfosLoaded(resultMap);
                }
            });
        }

        //本地取信息
        loadAllFromCache2(resultMap);
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "loadAllApkInfo() loadAllFromCache " + packageInfoList.size() + " " + (SystemClock.elapsedRealtime() - start));
        }
        // Each entry is refreshed against the PackageManager before its size is measured in
        // parseUninstallInfo.
        refreshApkInfos(pm, packageInfoList, resultMap);
        parseUninstallInfo(pm, packageInfoList, resultMap);
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "loadAllApkInfo() parseUninstallInfo " + packageInfoList.size() + " " + (SystemClock.elapsedRealtime() - start));
        }


        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                listener.onCacheLoaded(resultMap);
            }
        });
        // Full info includes an MD5 of each APK file, so it runs after onCacheLoaded has been
        // posted and listeners already have sizes and labels.
        final boolean bChanged = loadAllApkFullInfo2(pm, packageInfoList, resultMap);
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "loadAllApkInfo() loadAllApkFullInfo " + packageInfoList.size() + " " + (SystemClock.elapsedRealtime() - start) + " bChanged " + bChanged);
        }



        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullInfoLoaded(resultMap, bChanged);
            }
        });


        // Set only after onFullInfoLoaded is posted, so the flags affect later passes over these
        // objects, not this one.
        markAllForFullRefresh(resultMap);
    }

    /**
     * 刷新apk信息。
     */
    private void refreshApkInfos(PackageManager pm, List<PackageInfo> allPackageInfos, HashMap<String, LocalApkInfo> result) {
        int index = 0;
        for (PackageInfo packageInfo : allPackageInfos) {
            index++;
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)) {
                // A package in the list with no map entry is reported through Logger.check and
                // skipped.
                LocalApkInfo info = result.get(packageInfo.packageName.toLowerCase());
                if (info == null) {
                    Logger.check(false);
                    continue;
                }
                info.refresh(pm);
            }
        }
    }

    /**
     * Setting both flags makes any later initLocalApkFullInfo2 on these objects recompute every
     * field; that method never clears the flags itself.
     */
    void markAllForFullRefresh(HashMap<String, LocalApkInfo> resultMap) {
        for (Map.Entry<String, LocalApkInfo> entry : resultMap.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                Logger.check(false);
                continue;
            }
            entry.getValue().needSimpleRefresh = true;
            entry.getValue().needFullRefresh = true;
        }
    }

    /**
     * 在后台线程中保存apk信息。
     */
    public void saveApkInfos(final Map<String, LocalApkInfo> map) {
        // Null or empty maps are ignored; otherwise the map is read when the executor runs the
        // task, not when this is called.
        if (map == null || map.size() == 0) {
            return;
        }
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            @Override
            public void run() {
                cacheStore.saveToFile(map);
            }
        });
    }


    /**
     * 新增本地apk
     */
    public void addOneApk(final PackageManager packageManager, final int newUid, final String packageName, final ApkInfoListener listener) {
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "registerPackageReceiver addOneApk " + packageName);
        }
        // Runs on the executor, so listener.onApkInfoAdded is called on that thread, not on the
        // main thread.
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            @Override
            public void run() {
                addOneApkImpl(packageManager, packageName, listener); //调用实现体
            }
        });

    }

    private void addOneApkImpl(PackageManager pm, String packageName, ApkInfoListener listener) {
        // If no PackageInfo is found for the package, nothing is built and no callback is made.
        PackageInfo info = ApkUtils2.getPackageInfo(AppContextHolder.getContext(), packageName, PackageManager.GET_SIGNATURES);
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "registerPackageReceiver addOneApkImp 11 " + packageName);
        }

        if (info != null) {
            // A version code that ApkUtils2 rejects is replaced with the value from getVersionCode
            // before it is copied into pInfo.
            if (!ApkUtils2.isValidVersion(info.versionCode)) { //修正version
                info.versionCode = ApkUtils2.getVersionCode(info, true);
            }
            final LocalApkInfo pInfo = new LocalApkInfo();
            // Simple info runs first because it sets apkPath, which the full step hashes; a fresh
            // object has every full field empty, so all of them are computed.
            initLocalApkSimpleInfo(pInfo, info);
            initLocalApkFullInfo2(pInfo, info, AppContextHolder.getContext().getPackageManager());
            //读取apk的size和data
            readPackageSize(info, pInfo);
            if (Logger.isDebug()) {
                Logger.debug("LocalApkInfoDb", "registerPackageReceiver addOneApkImp 12 " + packageName);
            }
            if (listener != null) {
                listener.onApkInfoAdded(pInfo);
            }
        }
    }

    public void removeOneApk(final String packageName, final ApkInfoListener listener) {
        // Only forwards the package name to the listener on the executor thread; neither the cache
        // nor any map is changed here.
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onApkInfoRemoved(packageName);
                }
            }
        });
    }

    private void loadAllFromCache2(HashMap<String, LocalApkInfo> resultMap) {
        Logger.debug("");
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "loadAllFromCache()");
        }
        // 将缓存中的数据放入resultMap中
        cacheStore.loadAllFromCache(resultMap);
    }

    public void initLocalApkSimpleInfo(LocalApkInfo info, PackageInfo pinfo) {
        Logger.check(pinfo != null);
        if (pinfo != null) { //info实体与packagemanager中的packageinfo实体部分属性复制实现
            info.packageName = pinfo.packageName;
            // An existing version code is kept unless it is 0 or Integer.MAX_VALUE, e.g. 7 stays 7
            // while 0 becomes pinfo.versionCode.
            if (info.versionCode == 0 || info.versionCode == Integer.MAX_VALUE) {
                info.versionCode = pinfo.versionCode;
            }
            info.versionName = pinfo.versionName;
            info.apkPath = pinfo.applicationInfo.publicSourceDir;
            // apkSize is the file size at publicSourceDir, and totalSize adds whatever dataSize
            // the object already holds, which parseUninstallInfo later updates.
            info.apkSize = FileUtils.getFileSize(info.apkPath);
            info.totalSize = info.apkSize + info.dataSize;
            info.firstInstallTime = pinfo.firstInstallTime;
            info.packageInfo = pinfo;
            info.appFlags = ApkUtils2.getAppFlags(pinfo.applicationInfo);
            info.lastUpdateTime = pinfo.lastUpdateTime;
            Logger.debug("LocalApkInfoDb", "initLocalApkSimpleInfo" + "：" + info.label + " " + info
                    + " " + info.versionName
                    + " " + info.appFlags + " applicationInfo: " + pinfo.applicationInfo + " " + pinfo.packageName + " " + info.apkMd5);

            // The stored update-times value defaults to 0 for packages never recorded.
            info.updateTimes = UpdateTimesStore.getUpdateTimes(AppContextHolder.getContext(), info.packageName);
            if (Logger.isDebug() && "com.infinit.gallery".equals(info.packageName)) {
                Logger.debug("ApkWatcherTest", "com.infinit.gallery " + "useTime:" + info.useTime + ";" + "showTimes:" + info.showTimes);
            }
        }
    }

    //全信息处理Label，md5，签名
    private boolean initLocalApkFullInfo2(LocalApkInfo info, PackageInfo pinfo, PackageManager pm) {
        // Each field is recomputed when either refresh flag is set or the field is empty, and the
        // method returns true if any was. The label goes first because labelMd5 and labelPinyin
        // derive from it, and apkMd5 needs apkPath from the simple step.
        boolean bChanged = false;

        if (info.needSimpleRefresh || info.needFullRefresh || TextUtils.isEmpty(info.label)) {
            info.label = LocalApkMgr.getInstance().getAppLabel(AppContextHolder.getContext(), pm, pinfo);
            bChanged = true;
        }

        if (info.needSimpleRefresh || info.needFullRefresh || TextUtils.isEmpty(info.labelMd5)) {
            info.labelMd5 = Md5Utils2.md5(info.label);
            bChanged = true;
        }
        /** 读取apk的labelPinyin*/
        if (info.needSimpleRefresh || info.needFullRefresh || TextUtils.isEmpty(info.labelPinyin)) {
            info.labelPinyin = PinyinHelper.getInstance().toPinyin(info.label);
            bChanged = true;
        }
        /** 直接获取签名*/
        if (info.needSimpleRefresh || info.needFullRefresh || TextUtils.isEmpty(info.signatureMd5)) {
            info.signatureMd5 = ApkUtils2.getApkSignature(pinfo);
            bChanged = true;
        }


        if (info.needSimpleRefresh || info.needFullRefresh || TextUtils.isEmpty(info.apkMd5)) {
            info.apkMd5 = Md5Utils.fileMd5(info.apkPath);
            bChanged = true;
        }
        if (bChanged) {
            Logger.debug("LocalApkInfoDb", "initLocalApkFullInfo() long time " + info.label + " " + info.versionName);
        } else {
            Logger.debug("LocalApkInfoDb", "xxx initLocalApkFullInfo() long time " + info.label + " " + info.versionName);
        }
        return bChanged;
    }

    private void fillSimpleInfos(PackageManager pm, List<PackageInfo> packageInfos, HashMap<String, LocalApkInfo> result) {
        int index = 0;
        for (PackageInfo packageInfo : packageInfos) {
            index++;
            // Unlike the other stages, a missing map entry is skipped here without a Logger.check
            // report.
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)) {
                LocalApkInfo info = result.get(packageInfo.packageName.toLowerCase());
                if (info != null) {
                    initLocalApkSimpleInfo(info, packageInfo);
                }
            }
        }
    }

    private boolean loadAllApkFullInfo2(PackageManager pm, List<PackageInfo> packageInfos, HashMap<String, LocalApkInfo> result) {
        boolean bChanged = false;
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "loadAllApkFullInfo() begin ");
        }
        int index = 0;
        for (PackageInfo packageInfo : packageInfos) {
            index++;
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)) {
                LocalApkInfo info = result.get(packageInfo.packageName.toLowerCase());
                if (info != null) {
                    // bChanged becomes true once any package recomputes a full field and never
                    // goes back to false.
                    if (initLocalApkFullInfo2(info, packageInfo, pm)) {
                        bChanged = true;
                    }
                } else {
                    Logger.check(false, packageInfo.packageName);
                }
            }
        }
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "loadAllApkFullInfo() end ");
        }
        return bChanged;
    }

    private void parseUninstallInfo(PackageManager pm, List<PackageInfo> packageInfos, HashMap<String, LocalApkInfo> result) {
        // Unreadable zero-length APKs are queued in sizeUnknownInfos while their paths are
        // appended to sb, so one shell command can size them all afterwards.
        List<LocalApkInfo> sizeUnknownInfos = new ArrayList<LocalApkInfo>();
        StringBuilder sb = new StringBuilder("ls -l");
        int index = 0;
        for (PackageInfo packageInfo : packageInfos) {
            index++;
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName)) {
                LocalApkInfo info = result.get(packageInfo.packageName.toLowerCase());
                if (info == null) {
                    Logger.check(false);
                    continue;
                }
                info.packageInfo = packageInfo;
                info.packageName = packageInfo.packageName;
                String path = packageInfo.applicationInfo.publicSourceDir;
                // A path under /mnt/asec sets installLocation 1 and any other non-empty path sets
                // 2; an empty path leaves the field unchanged.
                if (!TextUtils.isEmpty(path) && path.startsWith("/mnt/asec")) {
                    info.installLocation = 1;
                } else if (!TextUtils.isEmpty(path) && !path.startsWith("/mnt/asec")) {
                    info.installLocation = 2;
                }

                readPackageSizeForYield(AppContextHolder.getContext(), packageInfo, info, sb, sizeUnknownInfos);
                // totalSize is recomputed now that readPackageSizeForYield has set apkSize and
                // dataSize.
                info.totalSize = info.apkSize + info.dataSize;
            }
        }
        if (!sizeUnknownInfos.isEmpty()) {
            String result2 = null;
            try {
                // A single "ls -l" over all queued paths is run; an IOException leaves result2
                // null, so no sizes are parsed.
                result2 = ShellExecutor.execute(sb.toString(), false, 10000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(result2)) {
                // Each output line is applied to the entry whose path ends that line.
                String[] results = result2.split("\n");
                for (int i = 0; i < results.length; i++) {
                    if (TextUtils.isEmpty(results[i])) {
                        continue;
                    }
                    String line = results[i].trim();
                    for (LocalApkInfo unknown : sizeUnknownInfos) {
                        String unknownPath = new File(unknown.packageInfo.applicationInfo.publicSourceDir).getAbsolutePath();
                        // Each line is matched by its trailing path: a queued /mnt/asec/x/a.apk
                        // takes the size from a line ending in " /mnt/asec/x/a.apk".
                        if (line.endsWith(" " + unknownPath)) {
                            unknown.apkSize = parseLengthByString(results[i]);
                            unknown.totalSize = unknown.apkSize + unknown.dataSize;
                        }
                    }
                }
            }
        }
        // Every queued entry is marked known even when no output line matched it, in which case
        // its apkSize keeps its previous value.
        for (LocalApkInfo info : sizeUnknownInfos) {
            if (info == null) {
                continue;
            }
            info.sizeKnown = true;
        }

        for (Map.Entry<String, LocalApkInfo> entry : result.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            LocalApkInfo info = entry.getValue();
            // Labels are filled here only where still empty, so listeners get a name with
            // onCacheLoaded, before the full-info stage.
            if (TextUtils.isEmpty(info.label)) {
                    info.label = LocalApkMgr.getInstance().getAppLabel(AppContextHolder.getContext(), pm, info.packageInfo);
            }
            if (Logger.isDebug()) {
                Logger.debug("LocalApkInfoDb", "parseUninstallInfo " + index + " " + packageInfos.size() + " packageName=" + info.packageName
                                + "  apkSize =" + FileSizeFormatter.formatShortSize(info.apkSize)
                                + " cacheSize=" + FileSizeFormatter.formatShortSize(info.cacheSize)
                                + "  dataSize=" + FileSizeFormatter.formatShortSize(info.dataSize) + " " + info.sizeKnown
                        );
            }
        }
    }

    private void readPackageSizeForYield(Context context, PackageInfo packageInfo, LocalApkInfo info,
                                         StringBuilder sb, List<LocalApkInfo> sizeUnknownInfos) {
        // Off the main thread each package waits 1 plus a RandomUtils value in milliseconds after
        // its stats query; on the main thread the sleep is 0.
        long sleepTime = 0L;
        if (!ThreadUtils.isMainThread()) {
            sleepTime = 1 + RandomUtils.nextRandomInt(10);
        }
        PackageStats packageStats = PackageStatsHelper.queryPackageStats(context, packageInfo.packageName);
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            if (Logger.isDebug()) {
                Logger.warn("LocalApkInfoDb", "readPackageSizeForYield.packageInfo.packageName" + packageInfo.packageName, e);
            }

        }
        if (Logger.isDebug()) {
            Logger.debug("LocalApkInfoDb", "readPackageSizeForYield.sleepTime = " + sleepTime +
                    ", packageName = " + packageInfo.packageName + ", packageStats = " + (packageStats != null ? packageStats.toString() : null));

        }

        boolean sizeKnown = false;
        // With stats, cache and data sizes are always taken, but apkSize is set and marked known
        // only when codeSize is non-zero; a zero codeSize leaves sizeKnown false without queuing
        // the path.
        if (packageStats != null) {
            info.cacheSize = packageStats.cacheSize;

            info.dataSize = packageStats.dataSize;
            if (packageStats.codeSize != 0) {
                info.apkSize = packageStats.codeSize;
                sizeKnown = true;
            }
        } else {
            // Without stats the file is checked. If it is unreadable and missing, it is marked
            // known with no size. If it is unreadable with length 0, it is queued for ls. If it is
            // unreadable with a non-zero length, or readable and present, that length is used. If
            // it is readable but missing, sizeKnown stays false.
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            File file = new File(applicationInfo.publicSourceDir);
            if (!file.canRead()) {
                if (file.exists()) {
                    long fileSize = file.length();
                    if (fileSize == 0) {
                        sizeKnown = false;
                        sizeUnknownInfos.add(info);
                        sb.append(" ").append(file.getAbsoluteFile());
                    } else {
                        sizeKnown = true;
                        info.apkSize = fileSize;
                    }
                } else {
                    sizeKnown = true;
                }
            } else {
                if (file.exists()) {
                    sizeKnown = true;
                    info.apkSize = file.length();
                }
            }
        }
        info.sizeKnown = sizeKnown;
    }

    /**
     * Single-package variant of readPackageSizeForYield used by addOneApkImpl: the same stats and
     * file rules, with no sleep, and the ls for an unreadable zero-length file runs at once.
     */
    private void readPackageSize(PackageInfo packageInfo, LocalApkInfo info) {
        StringBuilder sb = new StringBuilder();
        PackageStats packageStats = PackageStatsHelper.queryPackageStats(AppContextHolder.getContext(), packageInfo.packageName);
        boolean sizeKnown = false;
        if (packageStats != null) {
            info.cacheSize = packageStats.cacheSize;
            info.dataSize = packageStats.dataSize;
            if (packageStats.codeSize != 0) {
                info.apkSize = packageStats.codeSize;
                sizeKnown = true;
            }
        } else {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            File file = new File(applicationInfo.publicSourceDir);
            if (!file.canRead()) {
                if (file.exists()) {
                    long fileSize = file.length();
                    if (fileSize == 0) {
                        sizeKnown = false;
                        sb.append(" ").append(file.getAbsoluteFile());
                    } else {
                        sizeKnown = true;
                        info.apkSize = fileSize;
                    }
                } else {
                    sizeKnown = true;
                }
            } else {
                if (file.exists()) {
                    sizeKnown = true;
                    info.apkSize = file.length();
                }
            }
        }
        info.sizeKnown = sizeKnown;
        // The shell is run only when the file branch appended a path; otherwise the sizeKnown set
        // above stands.
        if (TextUtils.isEmpty(sb)) {
            return;
        }
        StringBuilder sb1 = new StringBuilder("ls -l");
        sb1.append(sb);
        String result = null;
        try {
            result = ShellExecutor.execute(sb1.toString(), false, 10000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result)) {
            String[] results = result.split("\n");
            for (int i = 0; i < results.length; i++) {
                info.apkSize = parseLengthByString(results[i]);
                info.totalSize = info.apkSize + info.dataSize;
            }
        }
        // After an ls attempt the size is marked known whether or not any output was parsed.
        info.sizeKnown = true;
    }

    /**
     * Takes the field fourth from the end of a space-split line: "perms owner group 12345 day time
     * path" has 7 fields, and index 3 holds 12345. Lines with fewer than 4 fields return 0.
     */
    private long parseLengthByString(String src) {
        long result = 0;
        String[] parameters = src.split(" ");
        int len = parameters.length;
        //the 5th paramter as the apk size;
        if (len >= 4) {
            String strLength = parameters[len - 4];
            try {
                result = NumberParser.parseLong(strLength);
            } catch (Exception e) {
                // If that field does not parse, every field is tried in turn, and result keeps the
                // last one that parsed.
                for (String strLengthTemp : parameters) {
                    try {
                        result = NumberParser.parseLong(strLengthTemp);
                    } catch (Exception e1) {
                        if (Logger.isDebug()) {
                            Logger.warn("LocalApkInfoDb", "parseLengthByString.src = " + src, e1);
                        }

                        e1.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    public interface ApkInfoListener {
        void onCacheLoaded(HashMap<String, LocalApkInfo> data);

        void onFullInfoLoaded(HashMap<String, LocalApkInfo> data, boolean changed);

        void onAllApkInfosLoaded(HashMap<String, LocalApkInfo> data);

        void onApkInfoAdded(LocalApkInfo info);

        void onApkInfoRemoved(String packageName);
    }
}
