package com.qihoo360.appstore.recommend.export.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.productdatainfo.base.BaseResInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin's form of BaseResInfo, with its defaults. extras travels as its JSON text; null stays
 * null.
 */
public class BaseResInfoProxy extends ParcelableProxyBase {
    public String dbTableKeyId = "";
    public String serverId = "";
    public String resPackageName = "";
    public String resName = "";
    public String baikeName = "";
    public String marketId = "";
    public String marketName = "";
    public String downloadUrl = "";
    public String desDownloadUrl = "";
    public long downloadCount;
    public String formatDownloadCount = "";
    public String logoUrl = "";
    public String largeIconUrl = "";
    public String logoUrl160 = "";
    public long resSize;
    public String formatResSize = "";
    public String resMd5 = "";
    public String downloadFilePath = "";
    public JSONObject extras;

    public BaseResInfoProxy() {
    }

    /** Reads fields in writeToParcel's order; subclasses read theirs after these. */
    protected BaseResInfoProxy(Parcel in) {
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
        String json = in.readString();
        try {
            extras = json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            extras = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dbTableKeyId);
        dest.writeString(serverId);
        dest.writeString(resPackageName);
        dest.writeString(resName);
        dest.writeString(baikeName);
        dest.writeString(marketId);
        dest.writeString(marketName);
        dest.writeString(downloadUrl);
        dest.writeString(desDownloadUrl);
        dest.writeLong(downloadCount);
        dest.writeString(formatDownloadCount);
        dest.writeString(logoUrl);
        dest.writeString(largeIconUrl);
        dest.writeString(logoUrl160);
        dest.writeLong(resSize);
        dest.writeString(formatResSize);
        dest.writeString(resMd5);
        dest.writeString(downloadFilePath);
        dest.writeString(extras != null ? extras.toString() : null);
    }

    @Override
    protected Parcelable toHostData() {
        return new BaseResInfo(this);
    }

    public static final Creator<BaseResInfoProxy> CREATOR = new Creator<BaseResInfoProxy>() {
        @Override
        public BaseResInfoProxy createFromParcel(Parcel in) {
            return new BaseResInfoProxy(in);
        }

        @Override
        public BaseResInfoProxy[] newArray(int size) {
            return new BaseResInfoProxy[size];
        }
    };
}
