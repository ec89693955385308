/*
 * Pairs a kind string with a medal string and moves both across a Parcel. The two-argument
 * constructor fills both fields, while the no-arg one leaves them null.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedalBean implements Parcelable {
    public String kind;
    public String medal; //勋章

    public MedalBean() {
    }

    public MedalBean(String kind,String medal) {
        this.kind = kind;
        this.medal = medal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // kind is written before medal, and the Parcel constructor reads them in that order, so
        // swapping either side swaps the values.
        dest.writeString(this.kind);
        dest.writeString(this.medal);
    }

    protected MedalBean(Parcel in) {
        this.kind = in.readString();
        this.medal = in.readString();
    }

    public static final Parcelable.Creator<MedalBean> CREATOR = new Parcelable.Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };
}
