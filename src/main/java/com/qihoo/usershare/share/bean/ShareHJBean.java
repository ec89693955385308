/*
 * Carries share content, a picture path, URL text, a list of ShareSize entries, a related id, and
 * type and event numbers across a Parcel.
 */
package com.qihoo.usershare.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareHJBean implements Parcelable {
    public int type = 0;
    public String content;
    public String picPath;
    public String urls;
    public List<ShareSize> shareSize;
    public String relateId;
    public int event=0;
    @Override
    public String toString() {
        return "ShareHJBean{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", picPath='" + picPath + '\'' +
                ", urls='" + urls + '\'' +
                ", shareSize=" + shareSize +
                ", relateId='" + relateId + '\'' +
                ", event='" + event + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order, ending with the typed ShareSize list, relateId and event, must match the Parcel
     * constructor read for read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeString(this.picPath);
        dest.writeString(this.urls);
        // writeTypedList stores the list length, then each ShareSize through its own
        // writeToParcel; a null list is written as length -1.
        dest.writeTypedList(this.shareSize);
        dest.writeString(this.relateId);
        dest.writeInt(this.event);
    }

    public ShareHJBean() {

    }

    protected ShareHJBean(Parcel in) {
        this.type = in.readInt();
        this.content = in.readString();
        this.picPath = in.readString();
        this.urls = in.readString();
        // createTypedArrayList rebuilds each entry with ShareSize.CREATOR and returns null when -1
        // was written, so a null list stays null.
        this.shareSize = in.createTypedArrayList(ShareSize.CREATOR);
        this.relateId = in.readString();
        this.event = in.readInt();
    }

    public static final Creator<ShareHJBean> CREATOR = new Creator<ShareHJBean>() {
        @Override
        public ShareHJBean createFromParcel(Parcel in) {
            return new ShareHJBean(in);
        }

        @Override
        public ShareHJBean[] newArray(int size) {
            return new ShareHJBean[size];
        }
    };
}
