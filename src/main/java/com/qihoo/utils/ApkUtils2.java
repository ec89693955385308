package com.qihoo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages and APK files through PackageManager. Signatures are compared as the MD5 of
 * the first signing certificate (32 lower-case hex digits). Lookups that fail give null, false
 * or 0.
 */
public class ApkUtils2 {

    private static PackageManager pm() {
        return AppContextHolder.getContext().getPackageManager();
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) { return getPackageInfo(context, packageName, 0); }

    /** The PackageInfo (with signatures) parsed from an APK file, or null when it is no APK. */
    public static PackageInfo getPackageArchiveInfo(String apkPath) {
        if (!FileUtils.exists(apkPath)) {
            return null;
        }
        try {
            PackageInfo info = pm().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = apkPath;
                info.applicationInfo.publicSourceDir = apkPath;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfo(String apkPath) { return getPackageArchiveInfo(apkPath); }

    public static boolean isApkFile(String path) { return getPackageArchiveInfo(path) != null; }

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName, 0) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) { return isInstalled(context, packageName); }

    /** True when the package is installed with exactly this versionCode. */
    public static boolean isSameVersionInstalled(Context context, String packageName, String versionCode) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        return info != null && String.valueOf(info.versionCode).equals(versionCode);
    }

    public static boolean isInstalledVersion(Context context, String packageName, String versionCode) {
        return isSameVersionInstalled(context, packageName, versionCode);
    }

    /** The installed versionCode, or 0 when the package is not installed. */
    public static int getVersionCode(String packageName) {
        PackageInfo info = getPackageInfo(AppContextHolder.getContext(), packageName, 0);
        return info != null ? info.versionCode : 0;
    }

    public static boolean isValidVersionCode(int versionCode) {
        return versionCode > 0;
    }

    public static boolean isValidVersion(int versionCode) { return isValidVersionCode(versionCode); }

    /**
     * Reads the versionCode again: from PackageManager with the given flags, then, when that is
     * still invalid, from the APK file (apkPath, or the package's sourceDir when apkPath is null).
     */
    public static int readVersionCode(PackageInfo info, PackageManager pm, int flags, String apkPath) {
        int versionCode = info.versionCode;
        try {
            versionCode = pm.getPackageInfo(info.packageName, flags).versionCode;
        } catch (Exception e) {
            // keep the value we have
        }
        if (!isValidVersionCode(versionCode)) {
            String path = apkPath != null ? apkPath : (info.applicationInfo != null ? info.applicationInfo.sourceDir : null);
            PackageInfo archive = path != null ? getPackageArchiveInfo(path) : null;
            if (archive != null) {
                versionCode = archive.versionCode;
            }
        }
        return versionCode;
    }

    /** info.versionCode, or (readAgain) the value readVersionCode finds. */
    public static int getVersionCode(PackageInfo info, boolean readAgain) {
        return readAgain ? readVersionCode(info, pm(), 0, null) : info.versionCode;
    }

    /**
     * Installed version against ver: 0 not installed, 1 installed at ver (or, when eq is false,
     * at ver or newer), 2 installed older than ver, 3 installed newer than ver (eq only).
     */
    public static int compareVersion(PackageInfo installed, int ver, boolean eq) {
        if (installed == null) {
            return 0;
        }
        if (installed.versionCode == ver || (!eq && installed.versionCode > ver)) {
            return 1;
        }
        return installed.versionCode < ver ? 2 : 3;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static int getAppFlags(ApplicationInfo info) {
        return info != null ? info.flags : 0;
    }

    public static String getAppLabel(Context context, PackageManager pm, PackageInfo info) {
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        CharSequence label = info.applicationInfo.loadLabel(pm);
        return label != null ? label.toString() : info.packageName;
    }

    public static String getApkLabel(Context context, String apkPath) {
        return getAppLabel(context, context.getPackageManager(), getPackageArchiveInfo(apkPath));
    }

    /** "pkg versionName(versionCode)" or "pkg not installed", for logs. */
    public static String getPackageDesc(String packageName) {
        PackageInfo info = getPackageInfo(AppContextHolder.getContext(), packageName, 0);
        return info == null ? packageName + " not installed" : packageName + " " + info.versionName + "(" + info.versionCode + ")";
    }

    /** The APK this app runs from. */
    public static String getInstallPath() {
        return AppContextHolder.getContext().getApplicationInfo().sourceDir;
    }

    private static String signatureMd5(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        return Md5Utils.md5(signatures[0].toByteArray());
    }

    public static String getApkSignature(PackageInfo info) {
        return info != null ? signatureMd5(info.signatures) : null;
    }

    public static String getApkSignature(String apkPath) { return getApkSignature(getPackageArchiveInfo(apkPath)); }

    public static String getSignMd5(String apkPath) { return getApkSignature(apkPath); }

    public static String getSignatureMd5(String apkPath) { return getApkSignature(apkPath); }

    public static boolean isSignedApk(String apkPath) { return getApkSignature(apkPath) != null; }

    public static boolean checkSignMd5(String apkPath, String md5) {
        String actual = getApkSignature(apkPath);
        return actual != null && actual.equalsIgnoreCase(md5);
    }

    /** The signature MD5s of an installed package (empty when it is not installed). */
    public static List<String> getSignatures(String packageName) {
        List<String> result = new ArrayList<String>();
        PackageInfo info = getPackageInfo(AppContextHolder.getContext(), packageName, PackageManager.GET_SIGNATURES);
        if (info != null && info.signatures != null) {
            for (Signature signature : info.signatures) {
                result.add(signatureMd5(new Signature[]{signature}));
            }
        }
        return result;
    }

    public static void startUninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the system installer for the APK and asks it to return its result to the activity
     * under requestCode. The intent wrapper (install security) is the caller's; it is not applied
     * here.
     */
    public static void installApkForResult(Activity activity, String apkPath, int requestCode, Object intentWrapper) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // From Android 7 a file uri may not leave the app, so the installer reads the APK through
        // the app's file provider.
        Uri apkUri = Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".answer.sdk.fileprovider", new File(apkPath)) : Uri.fromFile(new File(apkPath));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.error("ApkUtils2", "installApk " + apkPath, e);
        }
    }

    public static void installApk(Activity activity, String apkPath, int requestCode, Object intentWrapper) {
        installApkForResult(activity, apkPath, requestCode, intentWrapper);
    }
}
