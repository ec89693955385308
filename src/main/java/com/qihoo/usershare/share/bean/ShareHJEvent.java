/*
 * Wraps a single int type so it can be passed in a Parcel; its only constructor takes a Parcel.
 */
package com.qihoo.usershare.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareHJEvent implements Parcelable {
    public int type = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
    }

    /**
     * Reads the one int that writeToParcel writes.
     */
    protected ShareHJEvent(Parcel in) {
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<ShareHJEvent> CREATOR = new Parcelable.Creator<ShareHJEvent>() {
        @Override
        public ShareHJEvent createFromParcel(Parcel in) {
            return new ShareHJEvent(in);
        }

        @Override
        public ShareHJEvent[] newArray(int size) {
            return new ShareHJEvent[size];
        }
    };
}
