/*
 * Holds a width and height pair that ShareHJBean carries as a typed Parcel list.
 */
package com.qihoo.usershare.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareSize implements Parcelable {
    public int width;
    public int height;

    @Override
    public String toString() {
        return "ShareSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Width is written before height, and the Parcel constructor reads them in that order; CREATOR
     * is the factory ShareHJBean passes to createTypedArrayList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public ShareSize() {

    }

    protected ShareSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<ShareSize> CREATOR = new Creator<ShareSize>() {
        @Override
        public ShareSize createFromParcel(Parcel in) {
            return new ShareSize(in);
        }

        @Override
        public ShareSize[] newArray(int size) {
            return new ShareSize[size];
        }
    };
}
