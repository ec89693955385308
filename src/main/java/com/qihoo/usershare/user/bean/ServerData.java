/*
 * Holds the envelope of a server reply (error number and message, time, consume, md5) together
 * with the data payload as text, and can be passed as a Parcelable. IStoreData.storeData receives
 * one of these.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ServerData implements Parcelable{

    public int errno;
    public String errmsg;
    public int consume;
    public String md5;
    public long time;
    public String data;

    public ServerData() {
    }

    /**
     * The payload comes in as a separate string rather than being read from jsObj, so the caller
     * decides what text data holds. Missing keys fall back to the opt defaults: 0 for the ints, 0L
     * for time, and an empty string for errmsg and md5.
     */
    public static ServerData fromJSON(JSONObject jsObj, String data){
        ServerData serverData = new ServerData();
        serverData.errno = jsObj.optInt("errno");
        serverData.errmsg = jsObj.optString("errmsg");
        serverData.time = jsObj.optLong("time");
        serverData.consume = jsObj.optInt("consume");
        serverData.md5 = jsObj.optString("md5");
        serverData.data = data;
        return serverData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is errno, errmsg, consume, md5, time, data, which differs from
        // declaration order. The Parcel constructor follows this order, not the declarations.
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.consume);
        dest.writeString(this.md5);
        dest.writeLong(this.time);
        dest.writeString(this.data);
    }

    protected ServerData(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.consume = in.readInt();
        this.md5 = in.readString();
        this.time = in.readLong();
        this.data = in.readString();
    }

    public static final Parcelable.Creator<ServerData> CREATOR = new Parcelable.Creator<ServerData>() {
        @Override
        public ServerData createFromParcel(Parcel source) {
            return new ServerData(source);
        }

        @Override
        public ServerData[] newArray(int size) {
            return new ServerData[size];
        }
    };
}
