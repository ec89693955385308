package com.qihoo.productdatainfo.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One installed app as the installed-app inventory knows it: what PackageManager reports, plus the
 * slowly computed label, hashes and sizes that are cached in localApkInfo.json.
 */
public class LocalApkInfo {
    public PackageInfo packageInfo;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String apkPath;
    public long apkSize;
    public long dataSize;
    public long cacheSize;
    public long totalSize;
    public boolean sizeKnown;
    public long firstInstallTime;
    public long lastUpdateTime;
    public int appFlags;
    public boolean isSystem;
    public int installLocation;
    public String label;
    public String labelMd5;
    public String labelPinyin;
    public String signatureMd5;
    public String apkMd5;
    public long updateTimes;
    public long useTime;
    public int showTimes;
    public boolean needSimpleRefresh;
    public boolean needFullRefresh;

    /**
     * The lower-cased package name, the form every lookup uses.
     */
    public String getKey() {
        return packageName != null ? packageName.toLowerCase() : null;
    }

    /**
     * Reads the package's current state from PackageManager; a package no longer installed keeps
     * the values it had.
     */
    public void refresh(PackageManager pm) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            packageInfo = info;
            versionCode = info.versionCode;
            versionName = info.versionName;
            firstInstallTime = info.firstInstallTime;
            lastUpdateTime = info.lastUpdateTime;
            if (info.applicationInfo != null) {
                apkPath = info.applicationInfo.publicSourceDir;
                appFlags = info.applicationInfo.flags;
                isSystem = (appFlags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the cached values this one lacks.
     */
    public void merge(LocalApkInfo cached) {
        if (TextUtils.isEmpty(label)) {
            label = cached.label;
        }
        if (TextUtils.isEmpty(labelMd5)) {
            labelMd5 = cached.labelMd5;
        }
        if (TextUtils.isEmpty(labelPinyin)) {
            labelPinyin = cached.labelPinyin;
        }
        if (TextUtils.isEmpty(signatureMd5)) {
            signatureMd5 = cached.signatureMd5;
        }
        if (TextUtils.isEmpty(apkMd5)) {
            apkMd5 = cached.apkMd5;
        }
        if (!sizeKnown && cached.sizeKnown) {
            apkSize = cached.apkSize;
            dataSize = cached.dataSize;
            cacheSize = cached.cacheSize;
            totalSize = cached.totalSize;
            sizeKnown = true;
        }
        if (updateTimes == 0) {
            updateTimes = cached.updateTimes;
        }
    }

    public void readFromJson(JSONObject object) {
        packageName = object.optString("packageName", packageName);
        versionCode = object.optInt("versionCode", versionCode);
        versionName = object.optString("versionName", versionName);
        apkPath = object.optString("apkPath", apkPath);
        label = object.optString("label", label);
        labelMd5 = object.optString("labelMd5", labelMd5);
        labelPinyin = object.optString("labelPinyin", labelPinyin);
        signatureMd5 = object.optString("signatureMd5", signatureMd5);
        apkMd5 = object.optString("apkMd5", apkMd5);
        apkSize = object.optLong("apkSize", apkSize);
        dataSize = object.optLong("dataSize", dataSize);
        cacheSize = object.optLong("cacheSize", cacheSize);
        totalSize = object.optLong("totalSize", totalSize);
        sizeKnown = object.optBoolean("sizeKnown", sizeKnown);
        updateTimes = object.optLong("updateTimes", updateTimes);
    }

    public static void writeToJson(LocalApkInfo info, JSONObject object) {
        try {
            object.put("packageName", info.packageName);
            object.put("versionCode", info.versionCode);
            object.put("versionName", info.versionName);
            object.put("apkPath", info.apkPath);
            object.put("label", info.label);
            object.put("labelMd5", info.labelMd5);
            object.put("labelPinyin", info.labelPinyin);
            object.put("signatureMd5", info.signatureMd5);
            object.put("apkMd5", info.apkMd5);
            object.put("apkSize", info.apkSize);
            object.put("dataSize", info.dataSize);
            object.put("cacheSize", info.cacheSize);
            object.put("totalSize", info.totalSize);
            object.put("sizeKnown", info.sizeKnown);
            object.put("updateTimes", info.updateTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
