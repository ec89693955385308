package com.qihoo.usershare.user.manager;

/**
 * Host names for the URL constants below. These fields can be reassigned, but each URL is built
 * once, when its interface is first initialized. Changing a host afterwards leaves URLs already
 * built unchanged.
 */
public class ServerHosts {


	public static String chatHost = "chat.app.example";
	public static String liveHost = "live.app.example";
	public static String forecastHost = "forecast.app.example";
	public static String passportHost = "passport.app.example";
	/**
	 * Not the same host as uploadImageHost: imageUploadUrl uses this one, multiUploadUrl uses
	 * uploadImageHost.
	 */
	public static String imageUploadHost = "upload.image.app.example";
	public static String uploadImageHost = "uploadimage.app.example";
	public static String systemHost = "system.app.example";
	public static String ipHost = "ip.app.example";
	public static String replyHost = "reply.app.example";
	public static String staticUploadHost = "upload.static.app.example";
	public static String paymentHost = "payment.app.example";
	public static String settingHost = "setting.app.example";
	public static String messageHost = "message.app.example";
	public static String staticHost = "static.app.example";
	public static String careHelpHost = "care.help.vendor.example";
	public static String activityHost = "activity.app.example";
	public static String imageHost = "image.app.example";
	public static String lbsHost = "lbs.app.example";
	public static String adHost = "ad.app.example";
	public static String syncHost = "sync.app.example";
	/**
	 * Same value as passportHost. The URLs below are built from passportHost only.
	 */
	public static String passportAltHost = "passport.app.example";

	/**
	 * Interface fields are implicitly public static final. The scheme is fixed per URL: passport
	 * endpoints use https, while messageHost and liveHost ones use http, whatever the host holds.
	 */
	public interface FollowApiUrls {
		String followFriendsUrl = "https://" + passportHost + "/follow/getFriends";
		String followedUrl = "https://" + passportHost + "/follow/isFollowed";
		String userDevicesUrl = "https://" + passportHost + "/safe/getUserDevices";
		String delUserDeviceUrl = "https://" + passportHost + "/safe/delUserDevice";
		String freezeUserUrl = "https://" + passportHost + "/user/freeze";
		String unfreezeUserUrl = "https://" + passportHost + "/user/unfreeze";
		String audiencesUrl = "http://" + messageHost + "/room/getAudiences";
		String applyCertificationUrl = "https://" + passportHost + "/user/applyCertification";
		String userLivingUrl = "http://" + liveHost + "/live/getUserLiving";
	}

	public interface MiscApiUrls {
		String locationScriptUrl = "http://" + ipHost + "/location.js";
		String upgradeUrl = "https://" + systemHost + "/system/upgradeX";
		String imageUploadUrl = "http://" + imageUploadHost + "/image/upload";

		String multiUploadUrl = "http://" + uploadImageHost + "/mutiUpload";
		/** 截图接口 */
		String addScreenShotUrl = "http://" + liveHost + "/live/addScreenShot";
		String multiConfigUrl = "http://" + settingHost + "/config/multi";
		String shareUrl = "http://" + settingHost + "/share";
		String activeAdUrl = "http://" + adHost + "/ad/active";
		String interestUrl = "http://" + liveHost + "/Individuation/interest";
		String audienceListUrl = "http://" + messageHost + "/roomAdmin/getAudienceList";
	}

	/**
	 * Account, follow, report, block and room-management endpoints. Passport ones use https, and
	 * those on liveHost and messageHost use http.
	 */
	public interface UserApiUrls {
		String fastLoginUrl = "https://" + passportHost + "/user/fastLogin";
		String getCodeUrl = "https://" + passportHost + "/user/getCode";
		String activeUrl = "https://" + passportHost + "/user/active";
		String getUserInfoUrl = "https://" + passportHost + "/user/getUserInfo";
		String meUrl = "https://" + passportHost + "/user/me";
		String encryptTokenUrl = "https://" + passportHost + "/user/encryptToken";
		String paymentUrl = "https://" + passportHost + "/api/payment";
		String profileSyncUrl = "https://" + passportHost + "/profile/sync";
		/** 关注,取关 */
		String followAddUrl = "https://" + passportHost + "/follow/add";
		String followMultiAddUrl = "https://" + passportHost + "/follow/multiAdd";
		String followCancelUrl = "https://" + passportHost + "/follow/cancel";
		/**
		 * Same URL as profileSyncUrl.
		 */
		String profileSyncUrl2 = "https://" + passportHost + "/profile/sync";
		
		/** 关注列表接口 */
		String getFollowingsUrl = "https://" + passportHost + "/follow/getFollowings";
		/** 用户关注列表接口 */
		String getUserFollowingsUrl = "https://" + passportHost + "/follow/getUserFollowings";
		/** 粉丝列表接口 */
		String getFollowersUrl = "https://" + passportHost + "/follow/getFollowers";
		/** 用户粉丝列表接口 */
		String getUserFollowersUrl = "https://" + passportHost + "/follow/getUserFollowers";
		
		
		/** 用户举报接口 */
		String reportAddUrl = "https://" + passportHost + "/report/add";
		/** feed 举报接口 */
		String feedReportUrl = "http://" + liveHost + "/feed/report";

		String repostAddUrl = "http://" + liveHost + "/repost/add";

		String favoriteAddUrl = "http://" + liveHost + "/favorite/add";
		String favoriteDeleteUrl = "http://" + liveHost + "/favorite/delete";
		
		/**
		 * 注册
		 */
		String registerUrl = "https://" + passportHost + "/user/register";
		
		/**
		 * 登录
		 */
		String loginUrl = "https://" + passportHost + "/user/login";
		
		/**
		 * 获取验证码
		 */
		String captchaUrl = "https://" + passportHost + "/user/getCaptcha";
		
		/**
		 * 重置密码,找回密码
		 */
		String resetPasswordUrl = "https://" + passportHost + "/user/resetPassword";
		
		/**
		 * 设置密码
		 */
		String setPasswordUrl = "https://" + passportHost + "/user/setPassword";
		
		/**
		 * 修改密码
		 */
		String modPasswordUrl = "https://" + passportHost + "/user/modPassword";
		/**
		 * 绑定
		 */
		String bindUrl = "https://" + passportHost + "/user/bind";
		/**
		 * 获取绑定信息
		 */
		String getBindsUrl = "https://" + passportHost + "/user/getBinds";
		/**
		 * 解绑
		 */
		String unbindUrl = "https://" + passportHost + "/user/unbind";

		/**
		 * 原手机号更换新手机号
		 */
		String changeMobileUrl = "https://" + passportHost + "/user/changeMobile";
		/**
		 * 获取认证信息
		 */
		String getVerifiedInfoUrl = "https://" + passportHost + "/verified/getVerifiedInfo";
		/**
		 * 修改认证信息
		 */
		String modifyVerifiedInfoUrl = "https://" + passportHost + "/verified/modifyVerifiedInfo";

		/**
		 * 检查昵称
		 */
		String checkNicknameUrl = "https://"+ passportHost +"/user/checkNickname";

		String blockedAddUrl = "https://" + passportHost + "/blocked/add";
		String blockedCancelUrl = "https://" + passportHost + "/blocked/cancel";
		String getBlockedUrl = "https://" + passportHost + "/blocked/getBlocked";
		String getBidsUrl = "https://" + passportHost + "/blocked/getBids";

		/**
		 * Room management goes to messageHost over http, unlike the passport calls around it.
		 */
		String silenceUrl = "http://" + messageHost + "/manage/silence";
		String cancelSilenceUrl = "http://" + messageHost + "/manage/cancelSilence";
		String kickUrl = "http://" + messageHost + "/manage/kick";
		String setOptionNoticeUrl = "https://" + passportHost + "/follow/setOptionNotice";

		/** 校验手机号 */
		String verifyMobileUrl = "https://" + passportHost + "/safe/verifyMobile";
		/** 激活绑定 */
		String activeBindUrl = "https://" + passportHost + "/user/activeBind";
		String getCountriesAndRegionsUrl = "https://" + passportHost + "/user/getCountriesAndRegions";

	}
}
