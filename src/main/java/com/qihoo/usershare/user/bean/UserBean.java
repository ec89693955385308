/*
 * Carries a user record and passes it between components through a Parcel. writeToParcel first
 * lets BaseBean write its part and then appends this class's fields. The Parcel constructor calls
 * super(in) and reads in the same order, so the two must always change together.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserBean extends BaseBean {

	/**
	 * Static, so one value is shared by every UserBean in the process, and it is not written to
	 * the Parcel; the same holds for needAuth.
	 */
	public static boolean tokenFail = false;
	public int type;
	public String mUserId;
	public String mUserName;
	public AuchorBean anchorBean;
	public String mRelateId;
	public String captcha;
	public String source;
	public VerifiedInfoBean verifiedInfo;
	public static boolean needAuth = false; // 是否需要认证
	public ArrayList<BindBean> binds;
	public String notice;

	public UserBean(int type) {
		super();
		this.type = type;
	}

	public UserBean() {
	}

	@Override
	public String toString() {
		return "UserBean{" +
				"type=" + type +
				", mUserId='" + mUserId + '\'' +
				", mUserName='" + mUserName + '\'' +
				", anchorBean=" + anchorBean +
				", mRelateId='" + mRelateId + '\'' +
				", captcha='" + captcha + '\'' +
				", source='" + source + '\'' +
				", binds=" + binds +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.type);
		dest.writeString(this.mUserId);
		dest.writeString(this.mUserName);
		// Nested beans are written as Parcelables together with their class name, and the
		// constructor reads each with its own class loader. binds is a typed list rebuilt through
		// BindBean.CREATOR, so each element must be a BindBean.
		dest.writeParcelable(this.anchorBean, flags);
		dest.writeString(this.mRelateId);
		dest.writeString(this.captcha);
		dest.writeString(this.source);
		dest.writeParcelable(this.verifiedInfo, flags);
		dest.writeTypedList(this.binds);
		dest.writeString(this.notice);
	}

	protected UserBean(Parcel in) {
		super(in);
		this.type = in.readInt();
		this.mUserId = in.readString();
		this.mUserName = in.readString();
		this.anchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
		this.mRelateId = in.readString();
		this.captcha = in.readString();
		this.source = in.readString();
		this.verifiedInfo = in.readParcelable(VerifiedInfoBean.class.getClassLoader());
		this.binds = in.createTypedArrayList(BindBean.CREATOR);
		this.notice = in.readString();
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
		@Override
		public UserBean createFromParcel(Parcel source) {
			return new UserBean(source);
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};
}
