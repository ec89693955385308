/*
 * Holds one key and value record with save and expiry times, a type, an extra string and a
 * database row id, and can travel in a Parcel.
 */
package com.qihoo.usershare.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlDBInfo implements Parcelable{
    public String key;
    public String value;
    public long saveTime;
    public long expireTime;
    public int type;
    public String expand;

    /** 数据库成员 **/
    public long rowId;
    /**
     * Prints rowId under the label _id alongside the other fields.
     */
    @Override
    public String toString() {
        return "ControlDBInfo{" +
                "_id=" + rowId +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", savetime=" + saveTime +
                ", expiretime=" + expireTime +
                ", type=" + type +
                ", expand='" + expand + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ControlDBInfo> CREATOR = new Creator<ControlDBInfo>() {
        @Override
        public ControlDBInfo createFromParcel(Parcel in) {
            return new ControlDBInfo(in);
        }

        @Override
        public ControlDBInfo[] newArray(int size) {
            return new ControlDBInfo[size];
        }
    };

    /**
     * Fields are written as string, string, long, long, int, string; the Parcel constructor must
     * read them back in exactly this order and type, or later fields come back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeLong(this.saveTime);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.type);
        dest.writeString(this.expand);
    }

    public ControlDBInfo(){

    }
    /**
     * Null strings survive the round trip as null.
     */
    protected ControlDBInfo(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.saveTime = in.readLong();
        this.expireTime = in.readLong();
        this.type = in.readInt();
        this.expand = in.readString();
    }
}
