/*
 * Carries tracking data for one ad: target and impression URLs, app id and MD5, source, slot
 * index, origin page, show time and a stat-finished flag. parseBaseFields reads the server keys.
 * parseFromJson also reads the KEY_DJITEM_ fields that getJsonString writes into the kept JSON, so
 * a JSONObject built from that output restores the local state too. Parcelling carries the fields
 * except extra, jsonCache and rawJson.
 */
package com.qihoo.productdatainfo.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逐鹿广告
 */
public class DJItem implements Parcelable {
    public String ckTargetUrl = "";
    public String asin = "";
    public String pvTargetUrl = "";
    public int adIndex = 0;//广告位
    public String source = "";
    public int apkId = 0;
    public String targetUrl = "";
    public int statFinish = 0;
    public int fromType;//当前广告来自哪个页面
    public long showTime;//当前广告展现时间点

    public String apkMd5;

    public String extra;

    /**
     * Reads only the server keys and leaves adIndex, fromType, showTime and extra alone. A null
     * json changes nothing, and missing keys give empty strings or 0.
     */
    public DJItem parseBaseFields(JSONObject json) {
        if (json != null) {
            source = json.optString("source");
            ckTargetUrl = json.optString("ck_targeturl");
            asin = json.optString("asin");
            pvTargetUrl = json.optString("pv_targeturl");
            apkId = json.optInt("apkid");
            targetUrl = json.optString("targeturl");
            statFinish = json.optInt("stat_finish", 0);
            apkMd5 = json.optString("apk_md5");
        }
        return this;
    }

    public static String defaultSource = "jingjia";

    /**
     * Once it is non-empty, getJsonString returns it unchanged, so later field edits do not reach
     * it.
     */
    public String jsonCache;
    public JSONObject rawJson;

    /**
     * Key names under which getJsonString stores local state in rawJson, and from which
     * parseFromJson reads it back.
     */
    public static final String KEY_DJITEM_AD_INDEX = "KEY_DJITEM_AD_INDEX";
    public static final String KEY_DJITEM_STAT_FINISH = "KEY_DJITEM_STAT_FINISH";
    public static final String KEY_DJITEM_FROM = "KEY_DJITEM_FROM";
    public static final String KEY_DJITEM_SHOW_TIME = "KEY_DJITEM_SHOW_TIME";
    public static final String KEY_DJITEM_EX = "KEY_DJITEM_EX";

    /**
     * Writes the local fields into rawJson, changing that object in place, and caches the text.
     * With no rawJson, or on a JSONException, it returns an empty string and caches nothing.
     */
    public String getJsonString() {
        if(!TextUtils.isEmpty(jsonCache)) return jsonCache;
        if(rawJson != null){
            try {
                rawJson.put(KEY_DJITEM_AD_INDEX,adIndex);
                rawJson.put(KEY_DJITEM_STAT_FINISH,statFinish);
                rawJson.put(KEY_DJITEM_FROM,fromType);
                rawJson.put(KEY_DJITEM_SHOW_TIME,showTime);
                rawJson.put(KEY_DJITEM_EX,extra);
                jsonCache = rawJson.toString();
                return jsonCache;
            } catch (JSONException e) {
            }
        }
        return "";
    }

    /**
     * parseBaseFields runs first and returns this. The given object is then kept by reference as
     * rawJson, so getJsonString later writes into it. statFinish is overwritten by
     * KEY_DJITEM_STAT_FINISH: a json with stat_finish 1 but no such key ends with statFinish 0.
     */
    public DJItem parseFromJson(JSONObject pm_info){
        DJItem djItem = this.parseBaseFields(pm_info);
        if (pm_info != null) {
            rawJson = pm_info;
            adIndex = pm_info.optInt(KEY_DJITEM_AD_INDEX);
            statFinish = pm_info.optInt(KEY_DJITEM_STAT_FINISH);
            fromType = pm_info.optInt(KEY_DJITEM_FROM);
            showTime = pm_info.optLong(KEY_DJITEM_SHOW_TIME);
            extra = pm_info.optString(KEY_DJITEM_EX);
        }
        return djItem;
    }


    /**
     * True only for a non-null item whose statFinish is exactly 1.
     */
    public static boolean isStatFinished(DJItem djItem) {
        return djItem != null && djItem.statFinish == 1;
    }


    @Override
    public String toString() {
        return "ck_targeturl=" + ckTargetUrl
                + "   asin=" + asin
                + "   pv_targeturl=" + pvTargetUrl
                + "  adIndex=" + adIndex
                + "  apkId=" + apkId
                + "   targetUrl=" + targetUrl
                + " apk_md5=" + apkMd5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match CREATOR's reads. extra, jsonCache and rawJson are not written, so they are
     * null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ckTargetUrl);
        dest.writeString(asin);
        dest.writeString(pvTargetUrl);
        dest.writeString(source);
        dest.writeInt(adIndex);
        dest.writeInt(apkId);
        dest.writeString(targetUrl);
        dest.writeString(apkMd5);
        dest.writeInt(statFinish);
        dest.writeInt(fromType);
        dest.writeLong(showTime);
    }

    public static final Creator<DJItem> CREATOR = new Creator<DJItem>() {
        @Override
        public DJItem createFromParcel(Parcel in) {
            DJItem djItem = new DJItem();
            djItem.ckTargetUrl = in.readString();
            djItem.asin = in.readString();
            djItem.pvTargetUrl = in.readString();
            djItem.source = in.readString();
            djItem.adIndex = in.readInt();
            djItem.apkId = in.readInt();
            djItem.targetUrl = in.readString();
            djItem.apkMd5 = in.readString();
            djItem.statFinish = in.readInt();
            djItem.fromType = in.readInt();
            djItem.showTime = in.readLong();
            return djItem;
        }

        @Override
        public DJItem[] newArray(int size) {
            return new DJItem[size];
        }
    };
}
