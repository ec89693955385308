/*
 * Holds three string lists of profile tags and copies them through a Parcel; Gson fills makings
 * from the JSON key impressions.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tags implements Parcelable {

    public List<String> live;

    @SerializedName("impressions")
    public List<String> makings;

    public List<String> occupation;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written in this order and read back in the same order by the Parcel
        // constructor; a null list is written as a marker and read back as null, not as an empty
        // list.
        dest.writeStringList(this.live);
        dest.writeStringList(this.makings);
        dest.writeStringList(this.occupation);
    }

    public Tags() {
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel source) {
            return new Tags(source);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };

    protected Tags(Parcel in) {
        this.live = in.createStringArrayList();
        this.makings = in.createStringArrayList();
        this.occupation = in.createStringArrayList();
    }

}
