/*
 * Adds update details to ApkResInfo: the updated package's name, time and MD5, plus local state
 * such as update reason, install and open times, and the ignored flag. Only packageName,
 * updateTime and updateMd5 are parceled, written after all ApkResInfo fields. The rest return to
 * their defaults after a Parcel round trip.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;

import com.qihoo.productdatainfo.base.UrlFilter;

public class ApkUpdateInfo extends ApkResInfo {
    public enum eUpdateReason {
        eOftenUse,      // 常用应用
        eOftenUpdate,   // 最近更新过的
        eBigUpdate,     // 较大版本更新
        eApkQuickUpdate, // 使用补丁的更新
        eApkDownloaded, // 已经下载
        eHotApk,        // 推荐的更新
        eLastInstall,
        eSignatureDiff, // 签名不同
        eNormal         // 普通应用更新。
    }

    public String packageName;
    public long updateTime;
    public String updateMd5;

    public boolean autoUpdate = true;
    public long versionTime = 0;

    //当前app的属性
    public eUpdateReason updateReason = eUpdateReason.eNormal;
    public long installedTime = 0;          // 安装时间，
    public long lastOpenTime = 0;
    public boolean isIgnored = false; // 是否被忽略的APP
    public boolean hasNewFeature = false; // 是否有新特性
    public long lastCheckTime = 0;

    public ApkUpdateInfo() {
        super();
    }

    /**
     * Reads the three extra fields after super has consumed the ApkResInfo fields, matching
     * writeToParcel's order.
     */
    protected ApkUpdateInfo(Parcel in) {
        super(in);
        packageName = in.readString();
        updateTime = in.readLong();
        updateMd5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(packageName);
        parcel.writeLong(updateTime);
        parcel.writeString(updateMd5);

    }

    /**
     * Makes Parcel reads produce ApkUpdateInfo, so the three update fields are read as well.
     */
    public static final Creator<ApkUpdateInfo> CREATOR = new Creator<ApkUpdateInfo>() {
        public ApkUpdateInfo readFromParcel(Parcel in) {
            return new ApkUpdateInfo(in);
        }

        public ApkUpdateInfo[] newArrayOf(int size) {
            return new ApkUpdateInfo[size];
        }

        @Override
        public ApkUpdateInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ApkUpdateInfo[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Validity is whatever UrlFilter.check returns for packageName, which is separate from the
     * inherited resPackageName.
     */
    public boolean isValid() {
        return UrlFilter.check(packageName);
    }


}
