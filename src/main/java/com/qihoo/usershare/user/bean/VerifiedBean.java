/*
 * Holds a verification record, with labels, credentials, identity type, real name, official flag,
 * status and error text, on top of BaseBean. It copies the record through a Parcel after
 * BaseBean's own fields.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VerifiedBean extends BaseBean {

	public List<String> label;
	public String credentials;
	public int type;  //身份类型
	public String realname;  //实名
	public boolean official; //是否官方认证

	public int status;  //认证状态
	public String error; //错误提示信息

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null label list is written as a marker and read back as null. official is stored as
		// one byte, 1 for true and 0 for false, and the constructor treats any nonzero byte as
		// true.
		dest.writeStringList(this.label);
		dest.writeString(this.credentials);
		dest.writeInt(this.type);
		dest.writeString(this.realname);
		dest.writeByte(official ? (byte) 1 : (byte) 0);
		dest.writeInt(this.status);
		dest.writeString(this.error);
	}

	protected VerifiedBean(Parcel in) {
		super(in);
		this.label = in.createStringArrayList();
		this.credentials = in.readString();
		this.type = in.readInt();
		this.realname = in.readString();
		this.official = in.readByte() != 0;
		this.status = in.readInt();
		this.error = in.readString();
	}

	public static final Parcelable.Creator<VerifiedBean> CREATOR = new Parcelable.Creator<VerifiedBean>() {
		@Override
		public VerifiedBean createFromParcel(Parcel source) {
			return new VerifiedBean(source);
		}

		@Override
		public VerifiedBean[] newArray(int size) {
			return new VerifiedBean[size];
		}
	};

	public VerifiedBean() {
	}
}
