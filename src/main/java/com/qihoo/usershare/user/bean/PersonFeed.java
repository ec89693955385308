/*
 * Holds one feed item as five strings (type, resid, content, count and pubtime) and passes it as a
 * Parcelable. count and pubtime are kept as text, not numbers.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonFeed implements Parcelable {
    public String type;
    public String resid;
    public String content;
    public String count;
    public String pubtime;

    public PersonFeed() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings are written in declaration order and read back in the same order by the
        // Parcel constructor. A null field round-trips as null.
        dest.writeString(this.type);
        dest.writeString(this.resid);
        dest.writeString(this.content);
        dest.writeString(this.count);
        dest.writeString(this.pubtime);
    }

    protected PersonFeed(Parcel in) {
        this.type = in.readString();
        this.resid = in.readString();
        this.content = in.readString();
        this.count = in.readString();
        this.pubtime = in.readString();
    }

    public static final Creator<PersonFeed> CREATOR = new Creator<PersonFeed>() {
        @Override
        public PersonFeed createFromParcel(Parcel source) {
            return new PersonFeed(source);
        }

        @Override
        public PersonFeed[] newArray(int size) {
            return new PersonFeed[size];
        }
    };
}
