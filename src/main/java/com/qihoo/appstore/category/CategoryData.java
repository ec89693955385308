/*
 * Carries the parameters of a category jump page between components. JumpPageInfo copies them from
 * a CategoryJumpDataProxy and flattens them into a Parcel, while the outer class only namespaces
 * it. writeToParcel and the CREATOR's fromParcel must handle the same sixteen fields in the same
 * order, since Parcel values carry no names.
 */
package com.qihoo.appstore.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo360.appstore.recommend.export.data.CategoryJumpDataProxy;

import java.util.ArrayList;

public class CategoryData {

    /**
     * 跳转页面信息，可序列化传递
     */
    public static class JumpPageInfo implements Parcelable{
        public String categoryName;
        public String categoryUrl;
        public String categoryIcon;
        public String categoryDesc;
        public String pageTitle;
        public String pageUrl;
        public String pageType;
        public ArrayList<String> tagList;
        public ArrayList<String> keywordList;
        public String sortOrder;
        public int pageCount;
        public int startIndex;
        public String extraParams;
        public int flags;
        public String extraData;            // 预留字段1
        public String extraInfo;            // 预留字段2

        /**
         * Empty constructor used by fromParcel, which then fills every field itself; any field
         * left unset stays null or zero.
         */
        public JumpPageInfo(){

        }
        /**
         * A null proxy yields an object whose fields are all null or zero. extraData and extraInfo
         * are not copied from the proxy, so they get values only by direct assignment or from a
         * Parcel.
         */
        public JumpPageInfo(CategoryJumpDataProxy categoryJumpProxy){

            if(categoryJumpProxy != null){

                categoryName = categoryJumpProxy.a;
                categoryUrl = categoryJumpProxy.b;
                categoryIcon = categoryJumpProxy.c;
                categoryDesc = categoryJumpProxy.d;
                pageTitle = categoryJumpProxy.e;
                pageUrl = categoryJumpProxy.f;
                pageType = categoryJumpProxy.g;
                // Both lists are assigned by reference, so later changes to the proxy's lists show
                // through this object and the reverse.
                tagList = categoryJumpProxy.h;
                keywordList = categoryJumpProxy.i;
                sortOrder = categoryJumpProxy.j;
                startIndex = categoryJumpProxy.l;
                pageCount = categoryJumpProxy.k;
                extraParams = categoryJumpProxy.m;
                flags = categoryJumpProxy.n;
            }
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(categoryName);
            dest.writeString(categoryUrl);
            dest.writeString(categoryIcon);
            dest.writeString(categoryDesc);
            dest.writeString(pageTitle);
            dest.writeString(pageUrl);
            dest.writeString(pageType);
            dest.writeStringList(tagList);
            dest.writeStringList(keywordList);
            dest.writeString(sortOrder);
            // startIndex is written before pageCount, the reverse of their declaration order.
            // fromParcel reads them in this same order, so a change on either side must be
            // mirrored on the other.
            dest.writeInt(startIndex);
            dest.writeInt(pageCount);
            dest.writeString(extraParams);
            // this.flags is the field; the bare flags parameter is the Parcel write-flags
            // argument, which this method does not use.
            dest.writeInt(this.flags);
            dest.writeString(extraData);
            dest.writeString(extraInfo);
        }

        public static final Creator<JumpPageInfo> CREATOR = new Creator<JumpPageInfo>() {

            @Override
            public JumpPageInfo createFromParcel(Parcel source) {

                // Delegates to fromParcel, which rebuilds the object field by field in the order
                // writeToParcel wrote them.
                return fromParcel(source);
            }

            @Override
            public JumpPageInfo[] newArray(int size) {
                return newJumpPageArray(size);
            }

            public JumpPageInfo fromParcel(Parcel source){

                JumpPageInfo info = new JumpPageInfo();
                info.categoryName = source.readString();
                info.categoryUrl = source.readString();
                info.categoryIcon = source.readString();
                info.categoryDesc = source.readString();
                info.pageTitle = source.readString();
                info.pageUrl = source.readString();
                info.pageType = source.readString();
                // createStringArrayList returns a new list, or null when writeStringList was given
                // a null list.
                info.tagList = source.createStringArrayList();
                info.keywordList = source.createStringArrayList();
                info.sortOrder = source.readString();
                info.startIndex = source.readInt();
                info.pageCount = source.readInt();
                info.extraParams = source.readString();
                info.flags = source.readInt();
                info.extraData = source.readString();
                info.extraInfo = source.readString();
                return info;
            }

            public JumpPageInfo[] newJumpPageArray(int size) {
                return new JumpPageInfo[size];
            }
        };
    }
}
