/*
 * Holds a user's identity details, with the real name and credentials each in a plain and a hide_
 * form, plus nickname, signature and mobile. It copies them through a Parcel after BaseBean's
 * fields, and toString prints all seven fields of this class.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifiedInfoBean extends BaseBean {

	public String realname;
	public String hide_realname;

	public String credentials;
	public String hide_credentials;

	public String nickname;
	public String signature;
	public String mobile;

	@Override
	public String toString() {
		return "VerifiedInfoBean{" +
				"realname='" + realname + '\'' +
				", hide_realname='" + hide_realname + '\'' +
				", credentials='" + credentials + '\'' +
				", hide_credentials='" + hide_credentials + '\'' +
				", nickname='" + nickname + '\'' +
				", signature='" + signature + '\'' +
				", mobile='" + mobile + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The seven strings are written in declaration order and the Parcel constructor reads them
		// in the same order; any of them may be null and then reads back as null.
		dest.writeString(this.realname);
		dest.writeString(this.hide_realname);
		dest.writeString(this.credentials);
		dest.writeString(this.hide_credentials);
		dest.writeString(this.nickname);
		dest.writeString(this.signature);
		dest.writeString(this.mobile);
	}

	public VerifiedInfoBean() {
	}

	protected VerifiedInfoBean(Parcel in) {
		// super(in) must run first because BaseBean's data comes before this class's fields in the
		// Parcel.
		super(in);
		this.realname = in.readString();
		this.hide_realname = in.readString();
		this.credentials = in.readString();
		this.hide_credentials = in.readString();
		this.nickname = in.readString();
		this.signature = in.readString();
		this.mobile = in.readString();
	}

	public static final Parcelable.Creator<VerifiedInfoBean> CREATOR = new Parcelable.Creator<VerifiedInfoBean>() {
		@Override
		public VerifiedInfoBean createFromParcel(Parcel source) {
			return new VerifiedInfoBean(source);
		}

		@Override
		public VerifiedInfoBean[] newArray(int size) {
			return new VerifiedInfoBean[size];
		}
	};
}
