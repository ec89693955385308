/*
 * Holds the data behind one app's detail page on top of the update info it extends, as public
 * fields that other code fills in, plus three colors that start from fixed hex defaults. It moves
 * between Android components as a Parcelable. writeToParcel appends parcelExtra and the three
 * colors after whatever the superclass writes, and the Parcel constructor reads them back in that
 * same order, so the two must always change together. toString writes each field to the debug log
 * and then returns only the superclass's string.
 */
package com.qihoo.productdatainfo.base.appinfopage;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.productdatainfo.base.ApkUpdateInfo;
import com.qihoo.utils.Logger;

public class ApkDetailResInfo extends ApkUpdateInfo {

    private static String TAG = ApkDetailResInfo.class.getSimpleName();
    public int osVersion;                                    /*手机系统*/
    public String language;                                    /*语言*/
    public String updateTime2;                                /*跟新时间*/
    public String updateInfo;                                /*更新信息*/
    public String thumbSmall;                              /*小缩略图*/
    public String thumbSmallClear;                              /*清晰小缩略图*/
    public String thumbSmallClearest;                              /*最清晰的小图*/
    public String thumb;                                     /*缩略图*/
    public String thumb3g;                                     /*3g网络缩略图*/
    public String thumb2g;                                     /*2g网络缩略图*/
    public String thumbWifi;                                     /*wifi下的缩略图*/
    public String listTag;
    public String usesPermission;                            /*使用权限*/
    public String strategy;
    public String[] alertContent;                            /*提示信息*/
    public boolean isWebGame;
    public boolean isAuthority;
    public int testLeak;
    public int leakScore;
    public int leakLevel;
    public boolean isSafe;
    public boolean isAd;
    public boolean isPushAd;
    public boolean isOfferWall;
    public String softFreeDisp;
    public String parcelExtra;
    public int status = 0;

    /**
     * Each instance starts with these parsed defaults; a copy rebuilt from a parcel replaces all
     * three with the sender's values, so colors set before sending arrive unchanged.
     */
    public int bgColor = Color.parseColor("#160f0b");
    public int accentColor = Color.parseColor("#f5983a");
    public int borderColor = Color.parseColor("#33241c");

    /**
     * Not written to the parcel, so a copy rebuilt from a parcel always has false here.
     */
    private boolean isCharge;

    public ApkDetailResInfo() { }

    /**
     * Reads must mirror writeToParcel exactly: superclass data first, then parcelExtra, bgColor,
     * accentColor and borderColor; swapping two of the ints would quietly mix up the colors.
     */
    protected ApkDetailResInfo(Parcel in) {
        super(in);
        parcelExtra = in.readString();
        bgColor = in.readInt();
        accentColor = in.readInt();
        borderColor = in.readInt();
    }

    /**
     * Builds no string of its own; the fields reach the output only through Logger.d under TAG,
     * and callers get just the superclass text.
     */
    @Override
    public String toString() {
        Logger.d(TAG, "osVersion: " + osVersion);
        Logger.d(TAG, "language: " + language);
        Logger.d(TAG, "updateTime: " + updateTime2);
        Logger.d(TAG, "updateInfo: " + updateInfo);
        Logger.d(TAG, "thrumbSmall: " + thumbSmall);
        Logger.d(TAG, "thrumbSmallClear: " + thumbSmallClear);
        Logger.d(TAG, "thrumbSmallClearest: " + thumbSmallClearest);
        Logger.d(TAG, "thumb: " + thumb);
        Logger.d(TAG, "thrumb_3g: " + thumb3g);
        Logger.d(TAG, "thrumb_2g: " + thumb2g);
        Logger.d(TAG, "thrumb_wifi: " + thumbWifi);
        Logger.d(TAG, "listTag: " + listTag);
        Logger.d(TAG, "isAuthority: " + isAuthority);
        Logger.d(TAG, "usesPermission: " + usesPermission);
        Logger.d(TAG, "test_leak:" + testLeak);
        Logger.d(TAG, "leak_score:" + leakScore);
        Logger.d(TAG, "leak_level:" + leakLevel);
        Logger.d(TAG, "isSafe: " + isSafe);
        Logger.d(TAG, "isAd: " + isAd);
        Logger.d(TAG, "isPushAd: " + isPushAd);
        Logger.d(TAG, "isOfferWall: " + isOfferWall);
        Logger.d(TAG, "softFreeDisp: " + softFreeDisp);
        Logger.d(TAG, "strategy: " + strategy);
        Logger.d(TAG, "alertContent: " + alertContent);
        Logger.d(TAG, "isWebGame: " + isWebGame);
        Logger.d(TAG, "isCharge: " + isCharge);
        return super.toString();
    }

    /**
     * Android finds this by the field name CREATOR and uses it to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ApkDetailResInfo> CREATOR = new Parcelable.Creator<ApkDetailResInfo>() {
        @Override
        public ApkDetailResInfo createFromParcel(Parcel in) {
            return new ApkDetailResInfo(in);
        }

        @Override
        public ApkDetailResInfo[] newArray(int size) {
            return new ApkDetailResInfo[size];
        }
    };

    /**
     * The superclass writes first so that super(in) in the constructor consumes exactly its own
     * data before the four extra values are read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(parcelExtra);
        dest.writeInt(bgColor);
        dest.writeInt(accentColor);
        dest.writeInt(borderColor);
    }
}
