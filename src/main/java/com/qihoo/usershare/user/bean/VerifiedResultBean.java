/*
 * Pairs a status code with a url on top of BaseBean and copies both through a Parcel.
 */
package com.qihoo.usershare.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifiedResultBean extends BaseBean {

	public int status;
	public String url;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseBean's fields come first, then status and url; the Parcel constructor reads them in
		// this same order.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.status);
		dest.writeString(this.url);
	}

	public VerifiedResultBean() {
	}

	protected VerifiedResultBean(Parcel in) {
		super(in);
		this.status = in.readInt();
		this.url = in.readString();
	}

	public static final Parcelable.Creator<VerifiedResultBean> CREATOR = new Parcelable.Creator<VerifiedResultBean>() {
		@Override
		public VerifiedResultBean createFromParcel(Parcel source) {
			return new VerifiedResultBean(source);
		}

		@Override
		public VerifiedResultBean[] newArray(int size) {
			return new VerifiedResultBean[size];
		}
	};
}
