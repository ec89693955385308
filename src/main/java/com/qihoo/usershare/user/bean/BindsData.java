/*
 * Wraps a list of BindBean entries in a BaseBean so the whole list can be passed as one
 * Parcelable. Writing and reading use the typed-list calls of Parcel, and BindBean.CREATOR
 * rebuilds each element.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BindsData extends BaseBean {
    public ArrayList<BindBean> binds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a -1 length and comes back from createTypedArrayList as null,
        // not as an empty list.
        dest.writeTypedList(binds);
    }

    public BindsData() {
    }

    protected BindsData(Parcel in) {
        super(in);
        this.binds = in.createTypedArrayList(BindBean.CREATOR);

    }

    public static final Parcelable.Creator<BindsData> CREATOR = new Parcelable.Creator<BindsData>() {
        @Override
        public BindsData createFromParcel(Parcel source) {
            return new BindsData(source);
        }

        @Override
        public BindsData[] newArray(int size) {
            return new BindsData[size];
        }
    };
}
