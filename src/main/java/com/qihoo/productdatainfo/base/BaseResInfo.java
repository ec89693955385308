/*
 * Common record for any downloadable resource: ids, names, market, download and icon URLs, counts,
 * size, MD5, local path, deep link and ad tracking data. It is built empty, from an export proxy,
 * or from a Parcel. writeToParcel and the Parcel constructor use one fixed order, and each
 * subclass extends it by writing and reading its own fields after these. getResPackageName is the
 * key hook that subclasses override. String fields start empty, but a proxy or Parcel may set them
 * to null.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.utils.Logger;
import com.qihoo360.appstore.recommend.export.data.BaseResInfoProxy;

import org.json.JSONObject;

public class BaseResInfo implements Parcelable {
    public String dbTableKeyId = "";
    public String serverId = "";
    public String resPackageName = "";

    public String resName = "";
    public String baikeName = "";
    public String marketId = "";
    public String marketName = "";

    /**
     * iconUrl and sourceName are neither copied from a proxy nor parceled, so on those paths they
     * keep their defaults.
     */
    public String iconUrl = "";
    public String downloadUrl = "";
    public String desDownloadUrl = "";
    public long downloadCount;
    public String formatDownloadCount = "";
    public String sourceName = "";

    public String logoUrl = "";
    public String largeIconUrl = "";
    public String logoUrl160 = "";

    public long resSize;
    public String formatResSize = "";
    public String resMd5 = "";
    public String downloadFilePath = "";
    public String deepLink = "";
    /**
     * Set only when the proxy's extras yield an accepted event track; otherwise it stays null.
     */
    public PMPItem pmpItem;
    public boolean pmpAd;

    private static String logTag = "BaseResInfo";

    public BaseResInfo() {

    }

    /**
     * A null proxy leaves all defaults. deepLink and the ad data come from proxy.extras only when
     * extras is non-null; a missing deepLink key gives an empty string.
     */
    public BaseResInfo(BaseResInfoProxy proxy) {
        if (proxy != null) {
            this.dbTableKeyId = proxy.dbTableKeyId;
            this.serverId = proxy.serverId;
            this.resPackageName = proxy.resPackageName;
            this.resName = proxy.resName;
            this.baikeName = proxy.baikeName;
            this.marketId = proxy.marketId;
            this.marketName = proxy.marketName;
            this.downloadUrl = proxy.downloadUrl;
            this.desDownloadUrl = proxy.desDownloadUrl;
            this.downloadCount = proxy.downloadCount;
            this.formatDownloadCount = proxy.formatDownloadCount;

            this.logoUrl = proxy.logoUrl;
            this.largeIconUrl = proxy.largeIconUrl;
            this.logoUrl160 = proxy.logoUrl160;
            this.resSize = proxy.resSize;
            this.formatResSize = proxy.formatResSize;
            this.resMd5 = proxy.resMd5;
            this.downloadFilePath = proxy.downloadFilePath;

            if(proxy.extras != null){
                this.deepLink = proxy.extras.optString("deepLink");
                parsePmpInfo(proxy.extras);
            }
        }
    }

    /**
     * Reads in the same order writeToParcel writes. Subclass constructors call this first and then
     * read their own fields, so the base order must never change on one side only.
     */
    protected BaseResInfo(Parcel in) {
        dbTableKeyId = in.readString();
        serverId = in.readString();
        resPackageName = in.readString();
        resName = in.readString();
        baikeName = in.readString();
        marketId = in.readString();
        marketName = in.readString();

        downloadUrl = in.readString();
        desDownloadUrl = in.readString();
        downloadCount = in.readLong();
        formatDownloadCount = in.readString();

        logoUrl = in.readString();
        largeIconUrl = in.readString();
        logoUrl160 = in.readString();

        resSize = in.readLong();
        formatResSize = in.readString();
        resMd5 = in.readString();

        downloadFilePath = in.readString();
        deepLink = in.readString();
        // PMPItem's class loader lets the nested Parcelable be rebuilt; a null written item reads
        // back as null.
        pmpItem = in.readParcelable(PMPItem.class.getClassLoader());
        pmpAd = (in.readInt() == 1);
    }


    /**
     * Key that identifies the resource. The base version returns resPackageName; ApkResInfo,
     * FileResInfo and others override it.
     */
    public String getResPackageName() {
        return resPackageName;
    }

    /**
     * In debug builds only, logs the base fields except pmpItem and pmpAd, then returns Object's
     * default string.
     */
    @Override
    public String toString() {
        if (Logger.isDebug()) {
            Logger.log(logTag, "dBTableKeyId: " + dbTableKeyId);
            Logger.log(logTag, "serverId: " + serverId);
            Logger.log(logTag, "resPackageName: " + resPackageName);

            Logger.log(logTag, "resName: " + resName);
            Logger.log(logTag, "baikeName: " + baikeName);
            Logger.log(logTag, "marketId: " + marketId);
            Logger.log(logTag, "marketName: " + marketName);

            Logger.log(logTag, "downloadUrl: " + downloadUrl);
            Logger.log(logTag, "desDownloadUrl: " + desDownloadUrl);
            Logger.log(logTag, "downloadCount: " + downloadCount);
            Logger.log(logTag, "fromatDownloadCount: " + formatDownloadCount);

            Logger.log(logTag, "logoUrl: " + logoUrl);
            Logger.log(logTag, "largeIconUrl: " + largeIconUrl);
            Logger.log(logTag, "logoUrl_160: " + logoUrl160);

            Logger.log(logTag, "resSize: " + resSize);
            Logger.log(logTag, "formatResSize: " + formatResSize);
            Logger.log(logTag, "resMd5: " + resMd5);

            Logger.log(logTag, "downloadFilePath: " + downloadFilePath);
            Logger.log(logTag, "deepLink: " + deepLink);
        }
        return super.toString();
    }

    /**
     * 0 means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor. pmpAd goes as 1 or 0, and pmpItem goes as a
     * Parcelable that may be null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(dbTableKeyId);
        parcel.writeString(serverId);
        parcel.writeString(resPackageName);
        parcel.writeString(resName);

        parcel.writeString(baikeName);
        parcel.writeString(marketId);
        parcel.writeString(marketName);
        parcel.writeString(downloadUrl);

        parcel.writeString(desDownloadUrl);
        parcel.writeLong(downloadCount);
        parcel.writeString(formatDownloadCount);
        parcel.writeString(logoUrl);

        parcel.writeString(largeIconUrl);
        parcel.writeString(logoUrl160);
        parcel.writeLong(resSize);
        parcel.writeString(formatResSize);


        parcel.writeString(resMd5);
        parcel.writeString(downloadFilePath);
        parcel.writeString(deepLink);
        parcel.writeParcelable(pmpItem, i);
        parcel.writeInt(pmpAd ? 1 : 0);
    }

    /**
     * Keeps the new PMPItem only if parseEventTrack accepts the event_track array. pmpAd is set
     * regardless and is true only when pmp_ad is 1. adSpaceId is stored only when an item was
     * kept. Example: extras with pmp_ad 1 and a rejected event_track leave pmpAd true and pmpItem
     * null.
     */
    private void parsePmpInfo(JSONObject pmp_info) {
        if (pmp_info != null) {
            PMPItem temp = new PMPItem();
            if (temp.parseEventTrack(pmp_info.optJSONArray("event_track"))) {
                pmpItem = temp;
            }
            pmpAd = (pmp_info.optInt("pmp_ad") == 1);
            if (pmpItem != null) {
                pmpItem.adSpaceId = pmp_info.optString("adspace_id");
            }
        }
    }


    /**
     * Builds BaseResInfo objects from a Parcel through the protected constructor; each subclass
     * declares its own CREATOR so its extra fields are read too.
     */
    public static final Creator<BaseResInfo> CREATOR = new Creator<BaseResInfo>() {
        public BaseResInfo readFromParcel(Parcel in) {
            return new BaseResInfo(in);
        }

        public BaseResInfo[] newArrayOf(int size) {
            return new BaseResInfo[size];
        }


        @Override
        public BaseResInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BaseResInfo[] newArray(int size) {
            return newArrayOf(size);
        }
    };
}
