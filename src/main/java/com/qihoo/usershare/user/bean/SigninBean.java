/*
 * Carries a sign-in state (a status flag, an openGift flag and a totaldays count), passes it
 * between components as a Parcelable, and prints it through a readable toString.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SigninBean implements Parcelable {

    public boolean status;
    public boolean openGift;
    public int totaldays;

    @Override
    public String toString() {
        return "SigninBean{" +
                "status=" + status +
                ", openGift=" + openGift +
                ", totaldays=" + totaldays +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and any nonzero byte reads back as true.
        // The order status, openGift, totaldays must match the Parcel constructor.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openGift?(byte) 1 : (byte)0);
        dest.writeInt(this.totaldays);
    }

    public SigninBean() {
    }

    protected SigninBean(Parcel in) {
        this.status = in.readByte() != 0;
        this.openGift = in.readByte() != 0;
        this.totaldays = in.readInt();
    }

    public static final Parcelable.Creator<SigninBean> CREATOR = new Parcelable.Creator<SigninBean>() {
        @Override
        public SigninBean createFromParcel(Parcel source) {
            return new SigninBean(source);
        }

        @Override
        public SigninBean[] newArray(int size) {
            return new SigninBean[size];
        }
    };
}
