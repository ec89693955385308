/*
 * Describes one downloadable app on top of the shared BaseResInfo fields: version, install and
 * download state, catalogue and ranking text, ad data and display flags. Objects come from the
 * default constructor, from an export proxy, or from a Parcel through CREATOR. writeToParcel and
 * the Parcel constructor share a fixed field order after the base fields. Only part of the fields
 * travel, so source, packType, flagValue, needOpen and apkSignatureMd5 come back at their
 * defaults. getResPackageName builds a storage key from several fields and caches it.
 */
package com.qihoo.productdatainfo.base;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextUtils;

import com.qihoo.utils.Logger;
import com.qihoo360.appstore.recommend.export.data.ApkResInfoProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ApkResInfo extends BaseResInfo {
    public String versionName;
    public String versionCode;
    public String offlineFlag;
    public int apkType = 1;
    public String apkSignatureMd5;
    public int needOpen;
    public String source;    //从哪里获取到的这个app
    public int sourceTag = -1;
    public boolean isRecommend;
    public int apkSize;
    public int installState = 0;
    public int downloadStatus;
    public boolean isNew;

    public String logoUrl2;
    public String categoryId;
    public String developer;
    public String publisher;
    public String tagName = "";
    public String subCategory;
    public String tagline;
    public String notice;
    public int ratingCount;
    public int ranking = 0;
    public String rankTitle = "";//排行榜的title

    public String recommendReason = "";//该应用被推荐的理由，用于推荐列表展示
    public DJItem djItem;

    public boolean isHidden;
    public int priority;
    public int flags;
    public int stars = 0;
    public int score = 0;
    public boolean isPinned;
    public boolean isBanned;
    public boolean isBeta;
    public boolean isTop = false;
    public boolean isFree = false;
    public boolean isSecure = false;
    public boolean isEnabled = true;
    /**
     * Parsed from a fixed hex colour on every construction; the proxy and Parcel constructors
     * overwrite it.
     */
    public int themeColor = Color.parseColor("#1c130e");
    public int viewType = -1;
    public int pageIndex = 0;
    public int sortIndex = -1;
    public int sortOrder = -1;
    public ApkContentDisplayInfo contentInfo;
    public int packType;

    public String dataVersion = "0";
    public String singeWord;
    public String extraInfo;
    public String newFeature;
    public String categoryName;
    public String labelText = "";
    public String boxLable;
    public String flagValue;

    private static String logTag2 = "ApkResInfo";
    public ArrayList<ApkResInfo> relatedApps;
    public String mAdCode;


    public ApkResInfo() {
        super();
    }

    /**
     * Copies the proxy's values after BaseResInfo has copied the base ones; a null proxy leaves
     * every default. needOpen and apkSignatureMd5 are read only when proxy.extras is non-null, and
     * become 0 and an empty string when those keys are absent.
     */
    public ApkResInfo(ApkResInfoProxy proxy) {
        super(proxy);
        if (proxy != null) {
            this.versionName = proxy.versionName;
            this.versionCode = proxy.versionCode;
            this.offlineFlag = proxy.offlineFlag;
            this.apkType = proxy.apkType;

            this.apkSize = proxy.apkSize;
            this.installState = proxy.installState;
            this.logoUrl2 = proxy.logoUrl2;
            this.categoryId = proxy.categoryId;
            this.developer = proxy.developer;
            this.publisher = proxy.publisher;
            this.downloadStatus = proxy.downloadStatus;

            this.tagName = proxy.tagName;
            this.subCategory = proxy.subCategory;
            this.tagline = proxy.tagline;
            this.ratingCount = proxy.ratingCount;
            this.ranking = proxy.ranking;
            this.rankTitle = proxy.rankTitle;

            this.djItem = proxy.djItem;
            this.recommendReason = proxy.recommendReason;
            this.isFree = proxy.isFree;
            this.isSecure = proxy.isSecure;
            this.themeColor = proxy.themeColor;
            this.contentInfo = proxy.contentInfo;
            if(proxy.extras != null){
                this.needOpen = proxy.extras.optInt("need_open");
                this.apkSignatureMd5 = proxy.extras.optString("apkSignatureMd5");
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super has read the base
     * fields. Adding, removing or reordering a field on one side but not the other shifts every
     * later read.
     */
    protected ApkResInfo(Parcel in) {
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

        // Booleans travel as ints: 1 means true, and any other value reads as false.
        isFree = (in.readInt() == 1);
        // The writer stores isSecure on its own, independent of isFree.
        isSecure = (in.readInt() == 1);
        themeColor = in.readInt();
        // Comes back through Java serialization, so its transient jsonObject is null and only
        // jsonString and the plain fields are restored.
        contentInfo = (ApkContentDisplayInfo) in.readSerializable();
    }

    /**
     * Holds the first key built by getResPackageName. It is never cleared and is not parceled, so
     * later changes to apkType, versionCode, downloadUrl, packType or source do not alter a key
     * that is already cached.
     */
    private String cachedPath = null;

    /**
     * Uses the first rule that matches: apkType 5, then a downloadUrl ending in .3pk, then
     * packType 2, then source equal to source_pctask ignoring case, and otherwise a plain key;
     * each rule appends versionCode. Example: resPackageName com.a, versionCode 12, apkType 1 and
     * downloadUrl x.3pk give com.a12.3pk.
     */
    @Override
    public String getResPackageName() {
        if (Logger.isDebug()) {
        }
        if (!TextUtils.isEmpty(cachedPath)) {
            return cachedPath;
        }

        if (apkType == 5) {
            cachedPath = resPackageName + versionCode + "_plugin_suffic";
        } else if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.endsWith(".3pk")) {
            cachedPath = resPackageName + versionCode + ".3pk";
        } else if (packType == 2) {
            cachedPath = resPackageName + versionCode + ".apkdata";
        } else if (source != null && source.equalsIgnoreCase("source_pctask")) {
            // Only this rule uses resName in place of resPackageName.
            cachedPath = resName + versionCode;
        } else {
            cachedPath = resPackageName + versionCode;
        }
        return cachedPath;
    }

    /**
     * True only when flagValue equals 1 and apkType is not 2; a null flagValue gives false.
     */
    public boolean isFlagged() {
        return "1".equalsIgnoreCase(flagValue) && this.apkType != 2;
    }

    /**
     * Writes after the base fields, in the order the Parcel constructor reads them; djItem goes as
     * a Parcelable and contentInfo as a Serializable.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(versionName);
        parcel.writeString(versionCode);
        parcel.writeString(offlineFlag);
        parcel.writeInt(apkType);

        parcel.writeInt(apkSize);
        parcel.writeInt(installState);
        parcel.writeString(logoUrl2);
        parcel.writeString(categoryId);
        parcel.writeString(developer);
        parcel.writeString(publisher);
        parcel.writeInt(downloadStatus);

        parcel.writeString(tagName);
        parcel.writeString(subCategory);
        parcel.writeString(tagline);
        parcel.writeInt(ratingCount);
        parcel.writeInt(ranking);
        parcel.writeString(rankTitle);
        parcel.writeParcelable(djItem, i);
        parcel.writeString(recommendReason);

        parcel.writeInt(isFree ? 1 : 0);
        parcel.writeInt(isSecure ? 1 : 0);
        parcel.writeInt(themeColor);
        parcel.writeSerializable(contentInfo);
    }

    /**
     * In debug builds logs the app-specific fields, then calls BaseResInfo.toString, which logs
     * the base fields; the returned string is Object's default form.
     */
    @Override
    public String toString() {
        if (Logger.isDebug()) {
            Logger.log(logTag2, "apkType: " + apkType);
            Logger.log(logTag2, "versionCode: " + versionCode);
            Logger.log(logTag2, "versionName: " + versionName);
            Logger.log(logTag2, "apkSignatureMd5: " + apkSignatureMd5);
            Logger.log(logTag2, "singeWord: " + singeWord);
            Logger.log(logTag2, "newFeature: " + newFeature);
            Logger.log(logTag2, "categoryName: " + categoryName);
            Logger.log(logTag2, "boxLable: " + boxLable);
            Logger.log(logTag2, "mAdCode: " + mAdCode);
            Logger.log(logTag2, "relatedApps: " + relatedApps);
            Logger.log(logTag2, "offline:" + offlineFlag);
        }
        return super.toString();
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Rebuilds instances through the Parcel constructor; createFromParcel and newArray only
     * forward to readFromParcel and newArrayOf.
     */
    public static final Creator<ApkResInfo> CREATOR = new Creator<ApkResInfo>() {
        public ApkResInfo readFromParcel(Parcel in) {
            return new ApkResInfo(in);
        }

        public ApkResInfo[] newArrayOf(int size) {
            return new ApkResInfo[size];
        }


        @Override
        public ApkResInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ApkResInfo[] newArray(int size) {
            return newArrayOf(size);
        }
    };
}
