package com.qihoo360.appstore.recommend.export.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.productdatainfo.base.ApkContentDisplayInfo;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.DJItem;

/**
 * A plugin's form of ApkResInfo, with its defaults; its own fields are parceled after BaseResInfoProxy's.
 */
public class ApkResInfoProxy extends BaseResInfoProxy {
    public String versionName;
    public String versionCode;
    public String offlineFlag;
    public int apkType = 1;
    public int apkSize;
    public int installState;
    public String logoUrl2;
    public String categoryId;
    public String developer;
    public String publisher;
    public int downloadStatus;
    public String tagName = "";
    public String subCategory;
    public String tagline;
    public int ratingCount;
    public int ranking;
    public String rankTitle = "";
    public DJItem djItem;
    public String recommendReason = "";
    public boolean isFree;
    public boolean isSecure;
    public int themeColor = Color.parseColor("#1c130e");
    public ApkContentDisplayInfo contentInfo;

    public ApkResInfoProxy() {
    }

    protected ApkResInfoProxy(Parcel in) {
        super(in);
        versionName = in.readString();
        versionCode = in.readString();
        offlineFlag = in.readString();
        apkType = in.readInt();
        apkSize = in.readInt();
        installState = in.readInt();
        logoUrl2 = in.readString();
        categoryId = in.readString();
        developer = in.readString();
        publisher = in.readString();
        downloadStatus = in.readInt();
        tagName = in.readString();
        subCategory = in.readString();
        tagline = in.readString();
        ratingCount = in.readInt();
        ranking = in.readInt();
        rankTitle = in.readString();
        djItem = in.readParcelable(DJItem.class.getClassLoader());
        recommendReason = in.readString();
        isFree = in.readInt() == 1;
        isSecure = in.readInt() == 1;
        themeColor = in.readInt();
        contentInfo = (ApkContentDisplayInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(versionName);
        dest.writeString(versionCode);
        dest.writeString(offlineFlag);
        dest.writeInt(apkType);
        dest.writeInt(apkSize);
        dest.writeInt(installState);
        dest.writeString(logoUrl2);
        dest.writeString(categoryId);
        dest.writeString(developer);
        dest.writeString(publisher);
        dest.writeInt(downloadStatus);
        dest.writeString(tagName);
        dest.writeString(subCategory);
        dest.writeString(tagline);
        dest.writeInt(ratingCount);
        dest.writeInt(ranking);
        dest.writeString(rankTitle);
        dest.writeParcelable(djItem, flags);
        dest.writeString(recommendReason);
        dest.writeInt(isFree ? 1 : 0);
        dest.writeInt(isSecure ? 1 : 0);
        dest.writeInt(themeColor);
        dest.writeSerializable(contentInfo);
    }

    @Override
    protected Parcelable toHostData() {
        return new ApkResInfo(this);
    }

    public static final Creator<ApkResInfoProxy> CREATOR = new Creator<ApkResInfoProxy>() {
        @Override
        public ApkResInfoProxy createFromParcel(Parcel in) {
            return new ApkResInfoProxy(in);
        }

        @Override
        public ApkResInfoProxy[] newArray(int size) {
            return new ApkResInfoProxy[size];
        }
    };
}
