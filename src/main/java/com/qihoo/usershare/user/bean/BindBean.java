/*
 * Holds a source, rid and name triple that is passed between Android components as a Parcelable.
 * Its parcel form is the BaseBean fields first, then the three strings in declaration order.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BindBean extends BaseBean{
    public String source;
    public String rid;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // To add a field, write it here and read it at the same position in the Parcel
        // constructor, because a mismatch shifts every later value.
        dest.writeString(this.source);
        dest.writeString(this.rid);
        dest.writeString(this.name);
    }

    public BindBean() {
    }

    protected BindBean(Parcel in) {
        super(in);
        this.source = in.readString();
        this.rid = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<BindBean> CREATOR = new Parcelable.Creator<BindBean>() {
        @Override
        public BindBean createFromParcel(Parcel source) {
            return new BindBean(source);
        }

        @Override
        public BindBean[] newArray(int size) {
            return new BindBean[size];
        }
    };
}
