package com.qihoo360.appstore.recommend.export.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.appstore.category.CategoryData;

import java.util.ArrayList;

/**
 * A plugin's form of CategoryData.JumpPageInfo, with the field names of the export library.
 */
public class CategoryJumpDataProxy extends ParcelableProxyBase {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public ArrayList<String> h;
    public ArrayList<String> i;
    public String j;
    public int k;
    public int l;
    public String m;
    public int n;

    public CategoryJumpDataProxy() {
    }

    protected CategoryJumpDataProxy(Parcel in) {
        a = in.readString();
        b = in.readString();
        c = in.readString();
        d = in.readString();
        e = in.readString();
        f = in.readString();
        g = in.readString();
        h = in.createStringArrayList();
        i = in.createStringArrayList();
        j = in.readString();
        k = in.readInt();
        l = in.readInt();
        m = in.readString();
        n = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeString(e);
        dest.writeString(f);
        dest.writeString(g);
        dest.writeStringList(h);
        dest.writeStringList(i);
        dest.writeString(j);
        dest.writeInt(k);
        dest.writeInt(l);
        dest.writeString(m);
        dest.writeInt(n);
    }

    @Override
    protected Parcelable toHostData() {
        return new CategoryData.JumpPageInfo(this);
    }

    public static final Creator<CategoryJumpDataProxy> CREATOR = new Creator<CategoryJumpDataProxy>() {
        @Override
        public CategoryJumpDataProxy createFromParcel(Parcel in) {
            return new CategoryJumpDataProxy(in);
        }

        @Override
        public CategoryJumpDataProxy[] newArray(int size) {
            return new CategoryJumpDataProxy[size];
        }
    };
}
