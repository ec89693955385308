/*
 * Carries one AuchorBean user inside a BaseBean envelope and moves it across a Parcel. The base
 * fields go first, then the nested user, written with writeParcelable.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeUserBean extends BaseBean{
    public AuchorBean user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user, flags);
    }

    public ChangeUserBean() {
    }

    protected ChangeUserBean(Parcel in) {
        super(in);
        // writeParcelable stores the concrete class name, so reading needs a class loader that can
        // find that class. A null user round-trips as null.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChangeUserBean> CREATOR = new Parcelable.Creator<ChangeUserBean>() {
        @Override
        public ChangeUserBean createFromParcel(Parcel source) {
            return new ChangeUserBean(source);
        }

        @Override
        public ChangeUserBean[] newArray(int size) {
            return new ChangeUserBean[size];
        }
    };
}
