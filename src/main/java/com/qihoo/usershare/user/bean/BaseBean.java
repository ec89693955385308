/*
 * Holds the fields shared by response beans: an error code and message, plus consume, md5, time
 * and data. It writes them to a Parcel in a fixed order, and subclasses such as AuchorBean write
 * and read these fields before their own.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseBean implements Parcelable {
    public int errno;
    public String errmsg;
    public int consume;
    public String md5;
    public long time; // 免登录有这个字段
    public String data; // 免登录有这个字段

    @Override
    public String toString() {
        return "BaseBean{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", consume=" + consume +
                ", md5='" + md5 + '\'' +
                ", time=" + time +
                ", data='" + data + '\'' +
                '}';
    }

    public BaseBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the protected Parcel constructor, because values are read back by
     * position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.consume);
        dest.writeString(this.md5);
        dest.writeLong(this.time);
        dest.writeString(this.data);
    }

    /**
     * Subclass Parcel constructors call this first, so the base fields are read before the
     * subclass fields.
     */
    protected BaseBean(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.consume = in.readInt();
        this.md5 = in.readString();
        this.time = in.readLong();
        this.data = in.readString();
    }


}
