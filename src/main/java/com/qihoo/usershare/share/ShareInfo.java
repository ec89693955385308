/*
 * A Parcelable holder for one share request: target URL, text, image, channel, optional video
 * parameters and source metadata. writeToParcel and the Parcel constructor must keep the same
 * field order. getSourceName and getChannelName map sourceType and channel to fixed short names.
 */
package com.qihoo.usershare.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallavel.lib.asocial.share.ShareManager;

/**
 * 分享信息
 */
public class ShareInfo implements Parcelable {
	public String releaseId;
	/**
	 * 跳转URL
	 */
	public String url;
	public String urlSuffix;
	/**
	 * 服务器下发分享内容字符串
	 */
	public String serverContent;
	/**
	 * 分享标题
	 */
	public String title;
	/**
	 * 分享内容
	 */
	public String desc;
	/**
	 * 分享图片
	 */
	public String imageUrl;
	/**
	 * 分享渠道
	 */
	public ShareManager.ShareChannel channel;
	/**
	 * Passed through as the last flag of ShareManager's share and shareBitmap calls.
	 */
	public boolean enabled;

	/**
	 * Required for WEIBO_STORY shares. Its videoUrl is passed to ShareManager.share when present.
	 */
	public VideoParam videoParam;

	/**
	 * Not written to the parcel, so it is 0 again after crossing an intent.
	 */
	public int status = 0;

	public String author;

	/**
	 * Not written to the parcel, so it is null after crossing an intent.
	 */
	public String originAuthor;

	public String extra;

	public String page;

	public String tag;

	public String subtitle;

	/**
	 * 来源，
	 * 其中 0直播,1录播,2视频,3用户,4图片,7直播前,9藝秀（mv）,10明星,11晚会活动，12派对，13答题，14派对答题
	 */
	public int sourceType = 0;
	/**
	 * 昵称
	 */
	public String nickName;
	public String remark;
	/**
	 * 分享文字内容
	 */
	public String content;
	public boolean isMe;
	public String tsId;
	public boolean worldTs;
	public String extraInfo;
	public String extraUrl;

	public ShareInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Inserting or moving a field on
	 * one side only shifts every later value.
	 */
	protected ShareInfo(Parcel in) {
		releaseId = in.readString();
		url = in.readString();
		title = in.readString();
		desc = in.readString();
		imageUrl = in.readString();
		int tmpChannel = in.readInt();
		// Ordinals index ShareChannel.values(), so reordering that enum changes which channel a
		// stored number means. -1 stands for a null channel.
		this.channel = tmpChannel == -1 ? null : ShareManager.ShareChannel.values()[tmpChannel];
		enabled = in.readByte() != 0;
		videoParam = in.readParcelable(VideoParam.class.getClassLoader());
		author = in.readString();
		extra = in.readString();
		page = in.readString();
		tag = in.readString();
		subtitle = in.readString();
		sourceType = in.readInt();
		nickName = in.readString();
		content = in.readString();
		isMe = in.readByte() != 0;
		extraUrl = in.readString();
		urlSuffix = in.readString();
		serverContent = in.readString();
		remark = in.readString();
		tsId = in.readString();
		worldTs = in.readByte() != 0;
		extraInfo = in.readString();
	}

	@Override
	public String toString() {
		return "ShareInfo{" + "releateId='" + releaseId + '\'' + ", url='" + url + '\'' + ", title='" + title + '\''
				+ ", desc='" + desc + '\'' + ", imageUrl='" + imageUrl + '\'' + ", channel=" + channel
				+ ",mVideoParam" + videoParam + ", author='" + author + '\'' + ", page='" + page + '\'' + ", from="
				+ sourceType + ", nickName='" + nickName + '\'' + ", content='" + content + '\'' + ", isMe=" + isMe
				+ ", urlsuffix='" + urlSuffix + '\'' + ", serverContent='" + serverContent + '\'' + ", ts_id='" + tsId
				+ '\'' + ", world_ts='" + worldTs + '\'' + '}';
	}

	/**
	 * Codes that have no case, such as 5, 6 or 8, return "".
	 */
	public String getSourceName() {
		String sourceName = "";
		switch (sourceType) {
		case 0:
			sourceName = "live";
			break;
		case 1:
			sourceName = "replay";
			break;
		case 2:
			sourceName = "video";
			break;
		case 3:
			sourceName = "user";
			break;
		case 4:
			sourceName = "image";
			break;
		case 7:
			sourceName = "before_live";
			break;
		case 9:
			sourceName = "mv";
			break;
		case 10:
			sourceName = "star_video";
			break;
		case 11:
			sourceName = "festival_video";
			break;
		case 12:
			sourceName = "party";
			break;
		case 13:
			sourceName = "dati";
			break;
		case 14:
			sourceName = "dati_team";
			break;
		default:
			break;
		}
		return sourceName;
	}

	/**
	 * Returns "" when channel is null or not one of the six listed.
	 */
	public String getChannelName() {
		String channelName = "";
		if (ShareManager.ShareChannel.WEIXIN == channel) {
			channelName = "wx";
		} else if (ShareManager.ShareChannel.WEIXIN_CIRCLE == channel) {
			channelName = "circle";
		} else if (ShareManager.ShareChannel.WEIBO == channel) {
			channelName = "weibo";
		} else if (ShareManager.ShareChannel.QQ == channel) {
			channelName = "qq";
		} else if (ShareManager.ShareChannel.QZONE == channel) {
			channelName = "qzone";
		} else if (ShareManager.ShareChannel.WEIBO_STORY == channel) {
			channelName = "weibo_story";
		}
		return channelName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.releaseId);
		dest.writeString(this.url);
		dest.writeString(this.title);
		dest.writeString(this.desc);
		dest.writeString(this.imageUrl);
		// Stored as the ordinal, with -1 for null, to match the decode in the constructor.
		dest.writeInt(this.channel == null ? -1 : this.channel.ordinal());
		dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.videoParam, 0);
		dest.writeString(this.author);
		dest.writeString(this.extra);
		dest.writeString(this.page);
		dest.writeString(this.tag);
		dest.writeString(this.subtitle);
		dest.writeInt(this.sourceType);
		dest.writeString(this.nickName);
		dest.writeString(this.content);
		dest.writeByte(this.isMe ? (byte) 1 : (byte) 0);
		dest.writeString(this.extraUrl);
		dest.writeString(this.urlSuffix);
		dest.writeString(this.serverContent);
		dest.writeString(this.remark);
		dest.writeString(this.tsId);
		dest.writeByte(this.worldTs ? (byte) 1 : (byte) 0);
		dest.writeString(this.extraInfo);
	}

	/**
	 * Used by getParcelableExtra("share_info_extra") in ShareFunctionActivity to rebuild the
	 * object.
	 */
	public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
		@Override
		public ShareInfo createFromParcel(Parcel source) {
			return new ShareInfo(source);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};
}
