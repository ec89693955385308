/*
 * Parses a JSON payload into a flat list of singer records and carries each record across a
 * Parcel. parseString adds entries from data.recommends first, each given the same fixed pinyin
 * label, and then entries from data.singers, whose pinyin is copied from initial. compareTo orders
 * records by that pinyin string. writeToParcel and the Parcel constructor must keep one field
 * order.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerBean implements Parcelable, Comparable<SingerBean> {
    public String  singerid;
    public String  name;
    public String  initial;
    public String  icon;
    public int     songs;
    public String  choices;

    /**
     * Sort key for compareTo. parseString sets it on every record it adds, but a record built with
     * the no-arg constructor keeps it null until it is assigned.
     */
    public String  pinyin;
    public String  firstchar;
    /**
     * parseString never sets this, so parsed records start false; the Parcel carries it as one
     * byte.
     */
    public boolean isShowPY = false;

    public SingerBean() {
    }

    /**
     * Returns a new list and never null. Empty or null input is logged and yields an empty list.
     * An exception while parsing stops at that point but keeps the records already added. For
     * example, with data holding two recommends and three singers, the list has five entries,
     * recommended ones first.
     */
    public static ArrayList<SingerBean> parseString(String result) {
        ArrayList<SingerBean> singerList = new ArrayList<SingerBean>();

        if (TextUtils.isEmpty(result)) {
            Logger.e("歌手列表", "歌手列表------数据是null，无法解析");
        } else {
            Logger.e("歌手列表", "歌手列表------数据=====" + result);
            JSONObject jsonObject = null;
            try {
                try {
                    jsonObject = new JSONObject(result);

                    // getJSONObject throws when data is missing instead of returning null, so that
                    // case ends in the catch below with an empty list.
                    if (jsonObject == null || jsonObject.getJSONObject("data") == null) {
                        return singerList;
                    }
                    // A missing recommends array also throws here, so the singers array is then
                    // never read.
                    JSONArray contentArray = jsonObject.getJSONObject("data").getJSONArray("recommends");

                    if (contentArray != null) {
                        for (int i = 0; i < contentArray.length(); i++) {
                            SingerBean singerBean = new SingerBean();
                            // An element that is not a JSON object makes this cast throw and ends
                            // parsing. optString and optInt give an empty string and 0 for absent
                            // keys.
                            JSONObject contentObject = (JSONObject) contentArray.get(i);
                            if (contentObject != null) {
                                singerBean.singerid = contentObject.optString("singerid");
                                singerBean.name = contentObject.optString("name");
                                singerBean.initial = contentObject.optString("initial");
                                singerBean.icon = contentObject.optString("icon");
                                singerBean.songs = contentObject.optInt("songs");
                                singerBean.choices = contentObject.optString("choices");
                                singerBean.pinyin = "热";
                                singerList.add(singerBean);
                            }
                        }
                    }

                    // Reached only after recommends was parsed in full. A missing singers key
                    // throws, and the recommended entries already in the list are returned.
                    JSONArray contentArray2 = jsonObject.getJSONObject("data").getJSONArray("singers");
                    if (contentArray2 != null) {
                        for (int i = 0; i < contentArray2.length(); i++) {
                            SingerBean singerBean = new SingerBean();
                            JSONObject contentObject = (JSONObject) contentArray2.get(i);
                            if (contentObject != null) {
                                singerBean.singerid = contentObject.optString("singerid");
                                singerBean.name = contentObject.optString("name");
                                singerBean.initial = contentObject.optString("initial");
                                singerBean.icon = contentObject.optString("icon");
                                singerBean.songs = contentObject.optInt("songs");
                                singerBean.choices = contentObject.optString("choices");
                                //拼音字母
                                singerBean.pinyin = contentObject.optString("initial");
                                singerList.add(singerBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable ignored) {
            }
        }

        return singerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them, because a
        // Parcel stores values by position, so adding a field means changing both.
        dest.writeString(this.singerid);
        dest.writeString(this.name);
        dest.writeString(this.initial);
        dest.writeString(this.icon);
        dest.writeInt(this.songs);
        dest.writeString(this.choices);
        dest.writeString(this.pinyin);
        dest.writeByte(this.isShowPY ? (byte) 1 : (byte) 0);
    }

    protected SingerBean(Parcel in) {
        this.singerid = in.readString();
        this.name = in.readString();
        this.initial = in.readString();
        this.icon = in.readString();
        this.songs = in.readInt();
        this.choices = in.readString();
        this.pinyin = in.readString();
        this.isShowPY = in.readByte() != 0;
    }

    public static final Creator<SingerBean> CREATOR = new Creator<SingerBean>() {
        @Override
        public SingerBean createFromParcel(Parcel source) {
            return new SingerBean(source);
        }

        @Override
        public SingerBean[] newArray(int size) {
            return new SingerBean[size];
        }
    };

    @Override
    public int compareTo(SingerBean another) {
        // Throws NullPointerException if either pinyin is null. String comparison goes by UTF-16
        // code unit, so initial A sorts before B, and a CJK character such as the recommended
        // label compares greater than any ASCII letter.
        return pinyin.compareTo(another.pinyin);
    }

}
