/*
 * Holds a user's privacy and notification switches, each stored as the raw JSON string and mapped
 * by Gson through @SerializedName, plus a timezone string. The getters turn those strings into
 * booleans, each with its own default for a missing value. The bean also travels as a Parcelable,
 * with these fields written after the BaseBean fields.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ProfilesBean extends BaseBean {
    @SerializedName(value = "option_dnd")
    public String optionDnd;
    @SerializedName(value = "option_follow")
    public String optionFollow;
    @SerializedName(value = "option_notice")
    public String optionNotice;
    @SerializedName(value = "option_reply")
    public String optionReply;
    /**
     * The JSON key option_message fills this field, not a key that matches the field name.
     */
    @SerializedName(value = "option_message")
    public String optionOfficial;
    @SerializedName(value = "option_sixin")
    public String optionSiXin;
    @SerializedName(value = "option_check_device")
    public String checkDevice;
    @SerializedName(value = "option_student")
    public String optionStudent;

    /**
     * 陌生人私信（未关注用户私信）
     * N：不接受 Y：接受
     */
    @SerializedName(value = "option_followed_sixin")
    public String optionFollowedSiXin;

    /**
     * 附近隐私设置
     */
    @SerializedName(value = "option_hidden_nearby")
    public String optionHiddenNearby;
    /**
     * 是否隐藏守护贡献榜
     * Y：隐藏
     * N：不隐藏
     */
    @SerializedName(value = "option_hidden_guard_rank")
    public String optionHiddenguardrank;

    /**
     * 0：字段为空
     * 1：Y
     * 2：其他值
     */
    public int getOptionHiddenGuardRank() {
        // Null and empty both give 0, Y or y gives 1, and anything else, such as "N", gives 2.
        if (TextUtils.isEmpty(optionHiddenguardrank)) {
            return 0;
        } else {
            return optionHiddenguardrank.equalsIgnoreCase("Y") ? 1 : 2;
        }
    }

    /**
     * True when the value is null or equals "Y" ignoring case, and false for any other text,
     * including an empty string. The follow, reply, official, sixin and student getters follow the
     * same rule.
     */
    public boolean getOptionDnd() {
        return optionDnd == null || optionDnd.equalsIgnoreCase("Y");
    }

    public boolean getOptionFollow() {
        return optionFollow == null || optionFollow.equalsIgnoreCase("Y");
    }

    /**
     * Unlike most getters here, null gives false and any value except "N" gives true, so both an
     * empty string and "Y" read as enabled.
     */
    public boolean getOptionNotice() {
        return optionNotice != null && !optionNotice.equalsIgnoreCase("N");
    }

    public boolean getOptionReply() {
        return optionReply == null || optionReply.equalsIgnoreCase("Y");
    }

    public boolean getOptionOfficial() {
        return optionOfficial == null || optionOfficial.equalsIgnoreCase("Y");
    }

    public boolean getOptionSiXin() {
        return optionSiXin == null || optionSiXin.equalsIgnoreCase("Y");
    }

    /**
     * True only for "Y" in any case, while null, empty or other text give false. The
     * followed-sixin and hidden-nearby getters use the same rule.
     */
    public boolean getCheckDevice() {
        return this.checkDevice != null && this.checkDevice.equalsIgnoreCase("Y");
    }

    public boolean getOptionStudent() {
        return optionStudent == null || optionStudent.equalsIgnoreCase("Y");
    }

    public boolean getOptionFollowedSiXin() {
        return optionFollowedSiXin != null && optionFollowedSiXin.equalsIgnoreCase("Y");
    }

    public boolean getOptionHiddenNearby() {
        return optionHiddenNearby != null && optionHiddenNearby.equalsIgnoreCase("Y");
    }

    public String timezone;

    public ProfilesBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields and then twelve strings, which the Parcel constructor reads in
        // the same order. A new field must go at the same position in both places.
        super.writeToParcel(dest, flags);
        dest.writeString(this.optionDnd);
        dest.writeString(this.optionFollow);
        dest.writeString(this.optionNotice);
        dest.writeString(this.optionReply);
        dest.writeString(this.optionOfficial);
        dest.writeString(this.optionSiXin);
        dest.writeString(this.checkDevice);
        dest.writeString(this.optionStudent);
        dest.writeString(this.optionFollowedSiXin);
        dest.writeString(this.optionHiddenNearby);
        dest.writeString(this.optionHiddenguardrank);
        dest.writeString(this.timezone);
    }

    protected ProfilesBean(Parcel in) {
        super(in);
        this.optionDnd = in.readString();
        this.optionFollow = in.readString();
        this.optionNotice = in.readString();
        this.optionReply = in.readString();
        this.optionOfficial = in.readString();
        this.optionSiXin = in.readString();
        this.checkDevice = in.readString();
        this.optionStudent = in.readString();
        this.optionFollowedSiXin = in.readString();
        this.optionHiddenNearby = in.readString();
        this.optionHiddenguardrank = in.readString();
        this.timezone = in.readString();
    }

    public static final Parcelable.Creator<ProfilesBean> CREATOR = new Parcelable.Creator<ProfilesBean>() {
        @Override
        public ProfilesBean createFromParcel(Parcel source) {
            return new ProfilesBean(source);
        }

        @Override
        public ProfilesBean[] newArray(int size) {
            return new ProfilesBean[size];
        }
    };
}
