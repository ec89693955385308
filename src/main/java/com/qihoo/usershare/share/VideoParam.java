package com.qihoo.usershare.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video of a Weibo story share, a local file path.
 */
public class VideoParam implements Parcelable {
	public String videoUrl;

	public VideoParam() {
	}

	protected VideoParam(Parcel in) {
		videoUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.videoUrl);
	}

	public static final Parcelable.Creator<VideoParam> CREATOR = new Parcelable.Creator<VideoParam>() {
		@Override
		public VideoParam createFromParcel(Parcel source) {
			return new VideoParam(source);
		}

		@Override
		public VideoParam[] newArray(int size) {
			return new VideoParam[size];
		}
	};
}
