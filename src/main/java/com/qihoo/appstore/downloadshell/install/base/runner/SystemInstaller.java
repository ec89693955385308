/*
 * Installs an APK through PackageManager's installPackage method, called by reflection with an
 * observer, and waits for the observer's callback. install derives the mode flag: -r for an
 * installed app, else the InstallArgs location, else -f. For a package not yet installed it
 * deletes the leftover residue entry, then returns installPackageSync's result unchanged. The
 * static permission checks keep their first answer in static fields shared by every caller.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.install.base.InstallObserverFactory;
import com.qihoo.appstore.downloadshell.install.base.task.InstallArgs;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.PathUtils;
import com.qihoo.utils.reflect.AppContextProvider;
import com.qihoo.utils.reflect.stub.pm.PackageInstallCallback;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemInstaller implements Installer {
    /**
     * Each filled by its permission check the first time it runs with a non-null context, then
     * reused for the life of the process.
     */
    private static Boolean cachedPermission = null;//缓存权限状态
    private static Boolean cachedDeletePermission = null;
    /**
     * Seconds to wait for the install callback: 120 for the two ROM brands named here
     * (case-insensitive), otherwise 300. It is read once at class load, and it is public and
     * non-final.
     */
    public static int installTimeout = DeviceInfo.getRomBrand().equalsIgnoreCase("qiku") || DeviceInfo.getRomBrand().equalsIgnoreCase("360") ?
            120 : 300;

    @Override
    public int install(Context context, QHDownloadResInfo resInfo) {
        Logger.info("SystemicInstaller", "start SystemicInstaller:" + resInfo.getResPackageName());
        Pair<String, Boolean> installToParam = InstallArgs.resolveInstallParam(context, resInfo);

        String installType = ApkUtils2.isAppInstalled(context, resInfo.getResPackageName()) ? "-r" :
                TextUtils.isEmpty(installToParam.first) ? "-f" : installToParam.first;
        // Residue removal applies only to a fresh install; an installed package keeps its files.
        if (!TextUtils.isEmpty(resInfo.getResPackageName()) && !LocalApkMgr.getInstance().isPackageInstalled(AppContextHolder.getContext(), resInfo.getResPackageName())) {
            deleteResidueFiles(PathUtils.getResidueDir(), resInfo.getResPackageName());
        }
        final int ret = installPackageSync(context, resInfo.getResPackageName(), resInfo.savedPath, installType);

        Logger.info("SystemicInstaller", "end SystemicInstaller:" + resInfo.getResPackageName() + (ret == 1
                ? " install ok" : " install fail"));
        return ret;
    }

    //判断是否有android.permission.INSTALL_PACKAGES这个权限
    public static boolean hasInstallPermission(Context context) {
        boolean isInstallBySystem = false;
        if (null != context) {
            if (null == cachedPermission) {
                if (context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") == PackageManager.PERMISSION_GRANTED) {
                    cachedPermission = Boolean.parseBoolean("true");
                } else {
                    cachedPermission = Boolean.parseBoolean("false");
                }
            }

            if (null != cachedPermission) {
                isInstallBySystem = cachedPermission;
            }
        }

        return isInstallBySystem;
    }

    //判断是否有android.permission.DELETE_PACKAGES这个权限
    public static boolean hasDeletePermission(Context context) {
        boolean hasDeletePermission = false;
        if (null != context) {
            if (null == cachedDeletePermission) {
                if (context.checkCallingOrSelfPermission("android.permission.DELETE_PACKAGES") == PackageManager.PERMISSION_GRANTED) {
                    cachedDeletePermission = Boolean.parseBoolean("true");
                } else {
                    cachedDeletePermission = Boolean.parseBoolean("false");
                }
            }

            if (null != cachedDeletePermission) {
                hasDeletePermission = cachedDeletePermission;
            }
        }

        return hasDeletePermission;
    }

    private void deleteResidueFiles(String baseDir, String packageName) {
        if (!(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(packageName))) {
            // Deletes the package's entry, baseDir/packageName, in the residue directory.
            String fileName = baseDir + "/" + packageName;
            Logger.info("SystemicInstaller", "delResidueFiles " + fileName);

            FileUtils.deleteFile(fileName);
        }
    }

    /**
     * Finds installPackage(Uri, IPackageInstallObserver, int, String) on the PackageManager's
     * runtime class, then blocks the calling thread for up to installTimeout seconds on a latch
     * the observer releases. The observer's code replaces the initial 1000. If the callback never
     * arrives, or if reflection or invoke throws, 1000 is returned.
     */
    private int installPackageSync(Context context, final String packageName, String apkPath, String installType) {
        PackageManager manager = context.getPackageManager();
        final CountDownLatch signal = new CountDownLatch(1);
        final AtomicInteger result = new AtomicInteger(1000);
        try {
            // install package
            Method installPackage = AppContextProvider.getMethod(manager.getClass().getName(), "installPackage",
                    new Class[]{Uri.class, Class.forName("android.content.pm.IPackageInstallObserver"), int.class, String.class});
            installPackage.setAccessible(true);
            // create callback
            Object obj = InstallObserverFactory.createObserver(new PackageInstallCallback() {
                @Override
                public void packageInstalled(String s, int result1) throws RemoteException {
                    // The code is stored before countDown, so the waiting thread sees it once
                    // await returns.
                    result.set(result1);
                    signal.countDown();
                }
            });
            installPackage.invoke(manager, Uri.fromFile(new File(apkPath)), obj, toInstallFlags(installType), packageName);
            // The await result is ignored. On timeout, result still holds 1000 unless the callback
            // has arrived.
            signal.await(installTimeout, TimeUnit.SECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result.get();
    }

    /**
     * Maps the mode string to one PackageManager constant read by reflection, checking -s, then
     * -f, then -r; a string with several flags uses the first match. For example, "-s -r" gives
     * INSTALL_EXTERNAL, "-r" gives INSTALL_REPLACE_EXISTING, and an unmatched string gives 0.
     */
    private int toInstallFlags(String installMode) {
        int ret = 0;
        if (installMode.contains("-s")) {
            ret |= AppContextProvider.getStaticInt("android.content.pm.PackageManager", "INSTALL_EXTERNAL");
        } else if (installMode.contains("-f")) {
            ret |= AppContextProvider.getStaticInt("android.content.pm.PackageManager", "INSTALL_INTERNAL");
        } else if (installMode.contains("-r")) {
            ret |= AppContextProvider.getStaticInt("android.content.pm.PackageManager", "INSTALL_REPLACE_EXISTING");
        }

        return ret;
    }
}
