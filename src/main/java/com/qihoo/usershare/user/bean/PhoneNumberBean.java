/*
 * Models one entry of a phone-number list (English and Chinese name, short form, code) and builds
 * a sorted list of entries from a JSON reply. parseString reads data.list, derives pinyin and
 * initial from the Chinese name through PinyinUtil, and sorts with compareTo, which looks only at
 * the first pinyin character. parseStringVersion reads the version number from the same reply
 * shape. Beans can also move across a Parcel, but only some of their fields take part.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.qihoo.usershare.util.PinyinUtil;
import com.qihoo.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneNumberBean implements Parcelable, Comparable<PhoneNumberBean> {


    public String en;
    public String zh;
    public String shorts;
    public String codes;
    public String initial;
    public String pinyin;
    /**
     * Crosses the Parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean isShowPY = false;
    /**
     * This field is not written to the Parcel, and neither is initial, so a bean rebuilt from a
     * Parcel has both null.
     */
    public SpannableStringBuilder spannableStringBuilder;


    public PhoneNumberBean() {
    }

    /**
     * Builds an entry by hand with the initial set to "☆" instead of a letter. pinyin stays null,
     * and compareTo reads pinyin, so it must be set before sorting a list that holds such an
     * entry.
     */
    public static PhoneNumberBean getPhoneNumberBean(String en, String zh, String shorts, String codes) {
        PhoneNumberBean phoneNumberBean = new PhoneNumberBean();
        phoneNumberBean.en = en;
        phoneNumberBean.zh = zh;
        phoneNumberBean.shorts = shorts;
        phoneNumberBean.codes = codes;
        phoneNumberBean.initial = "☆";
        return phoneNumberBean;
    }


    @Override
    public int compareTo(PhoneNumberBean another) {
        // Compares only the first character, so entries sharing an initial keep their input order
        // under Collections.sort, which is stable. pinyin must be non-null on both sides; an empty
        // pinyin sorts first.
        return this.pinyin.substring(0, Math.min(1, this.pinyin.length()))
                .compareTo(another.pinyin.substring(0, Math.min(1, another.pinyin.length())));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.zh);
        dest.writeString(this.shorts);
        dest.writeString(this.codes);
        dest.writeString(this.pinyin);
        dest.writeByte(this.isShowPY ? (byte) 1 : (byte) 0);
    }

    protected PhoneNumberBean(Parcel in) {
        this.en = in.readString();
        this.zh = in.readString();
        this.shorts = in.readString();
        this.codes = in.readString();
        this.pinyin = in.readString();
        this.isShowPY = in.readByte() != 0;
    }

    public static final Creator<PhoneNumberBean> CREATOR = new Creator<PhoneNumberBean>() {
        @Override
        public PhoneNumberBean createFromParcel(Parcel source) {
            return new PhoneNumberBean(source);
        }

        @Override
        public PhoneNumberBean[] newArray(int size) {
            return new PhoneNumberBean[size];
        }
    };


    /**
     * Returns -1 for null or empty input. Otherwise it parses the top-level "data" value again as
     * a JSON object and returns its "version" int. A missing version gives 0, and a parse failure
     * is printed and also gives 0, so 0 can mean either. For example, {"data":{"version":3}}
     * returns 3.
     */
    public static int parseStringVersion(String loadStr) {
        int version = 0;
        if (TextUtils.isEmpty(loadStr)) {
            return -1;
        }
        try {
            JSONObject jsonObject = new JSONObject(loadStr);
            if (jsonObject != null) {
                // This works whether data is a nested object or a string that holds JSON, because
                // getString yields text in both cases and the next line parses that text again.
                String data = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                if (jsonObject1 != null) {
                    version = jsonObject1.optInt("version");
                    Logger.error("PhoneNumberListsView", "手机号归属地分类=====version==" + version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns an empty list for null or empty input. Each element of data.list becomes one bean,
     * with the JSON key "short" filling shorts and "code" filling codes, and missing keys read as
     * empty strings. An element that is not a JSON object throws a ClassCastException. Any
     * exception ends the loop and returns the entries added so far, unsorted.
     */
    public static ArrayList<PhoneNumberBean> parseString(String loadStr) {
        ArrayList<PhoneNumberBean> phoneNumberBeanList = new ArrayList<PhoneNumberBean>();
        if (TextUtils.isEmpty(loadStr)) {
            return phoneNumberBeanList;
        }
        try {
            JSONObject jsonObject = new JSONObject(loadStr);
            if (jsonObject != null) {
                String data = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                Logger.error("PhoneNumberListsView", "手机号归属地分类==data===" + jsonObject1);
                if (jsonObject1 != null) {
                    JSONArray jsonArray = jsonObject1.getJSONArray("list");
                    Logger.error("PhoneNumberListsView", "手机号归属地分类==list===" + jsonArray);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PhoneNumberBean phoneNumberBean = new PhoneNumberBean();
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            if (jsonObject2 != null) {
                                phoneNumberBean.en = jsonObject2.optString("en");
                                phoneNumberBean.zh = jsonObject2.optString("zh");
                                phoneNumberBean.shorts = jsonObject2.optString("short");
                                phoneNumberBean.codes = jsonObject2.optString("code");
                                // Pinyin comes from zh. Entries
                                // without zh get an empty pinyin and initial.
                                if (!TextUtils.isEmpty(phoneNumberBean.zh)) {
                                    phoneNumberBean.pinyin = PinyinUtil.getPinyinKey(phoneNumberBean.zh);
                                    phoneNumberBean.initial = PinyinUtil.getFirstLetter(phoneNumberBean.zh);
                                } else {
                                    phoneNumberBean.pinyin = "";
                                    phoneNumberBean.initial = "";
                                }
                                Logger.error("pinyi", phoneNumberBean.pinyin);
                                phoneNumberBeanList.add(phoneNumberBean);
                            }
                        }
                        // For example, pinyin keys "bj", "am" and "bd" sort to "am", "bj", "bd":
                        // "bj" and "bd" tie on "b" and keep their input order.
                        Collections.sort(phoneNumberBeanList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumberBeanList;
    }
}
