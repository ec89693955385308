/*
 * Holds three integer counters, limit, finish and sun, and copies them through a Parcel in that
 * order.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTaskStateBean implements Parcelable {
    /**
     * All three counters are 0 after the no-arg constructor.
     */
    public int limit;
    public int finish;
    public int sun;


    @Override
    public String toString() {
        return "UserTaskStateBean{" +
                "limit=" + limit +
                ", finish=" + finish +
                '}';
    }

    public UserTaskStateBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order limit, finish, sun must match the read order in the Parcel constructor,
        // since a Parcel stores values by position, not by name.
        dest.writeInt(this.limit);
        dest.writeInt(this.finish);
        dest.writeInt(this.sun);
    }

    protected UserTaskStateBean(Parcel in) {
        this.limit = in.readInt();
        this.finish = in.readInt();
        this.sun = in.readInt();
    }

    public static final Parcelable.Creator<UserTaskStateBean> CREATOR = new Parcelable.Creator<UserTaskStateBean>() {
        @Override
        public UserTaskStateBean createFromParcel(Parcel source) {
            return new UserTaskStateBean(source);
        }

        @Override
        public UserTaskStateBean[] newArray(int size) {
            return new UserTaskStateBean[size];
        }
    };
}
