/*
 * Holds mutable host names for backend services and builds endpoint URLs from them in three nested
 * interfaces. Each URL concatenates a scheme, a host field and a path, and is computed once when
 * its interface is first initialized. A host or passportScheme must therefore be reassigned before
 * any URL of that interface is first read. Later changes reach only code that reads the host
 * fields directly.
 */
package com.qihoo.usershare.user.manager;

public class ServerHosts {


	/**
	 * These fields are public, static and not final, so any code may replace a host; the strings
	 * here are only the starting values.
	 */
	public static String chatHost = "chat.app.example";
	public static String liveHost = "live.app.example";
	public static String forecastHost = "forecast.app.example";
	public static String passportHost = "passport.app.example";
	/** Scheme (with "://") of every passportHost URL below. */
	public static String passportScheme = "https://";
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
	 * Starts with the same value as passportHost but is a separate field, and none of the URLs
	 * below read it.
	 */
	public static String passportAltHost = "passport.app.example";

	/**
	 * Interface fields are implicitly public static final. Passport endpoints use passportScheme
	 * (https by default), while messageHost and liveHost ones use http, whatever the host holds.
	 */
	public interface FollowApiUrls {
		/**
		 * Because passportScheme and passportHost are not final, this is not a compile-time
		 * constant and is built when the interface is initialized. The scheme, host and path are
		 * joined directly, so the host must carry no trailing slash.
		 */
		String followFriendsUrl = passportScheme + passportHost + "/follow/getFriends";
		String followedUrl = passportScheme + passportHost + "/follow/isFollowed";
		String userDevicesUrl = passportScheme + passportHost + "/safe/getUserDevices";
		String delUserDeviceUrl = passportScheme + passportHost + "/safe/delUserDevice";
		String freezeUserUrl = passportScheme + passportHost + "/user/freeze";
		String unfreezeUserUrl = passportScheme + passportHost + "/user/unfreeze";
		String audiencesUrl = "http://" + messageHost + "/room/getAudiences";
		String applyCertificationUrl = passportScheme + passportHost + "/user/applyCertification";
		String userLivingUrl = "http://" + liveHost + "/live/getUserLiving";
	}

	/**
	 * Endpoints on several other hosts. Each scheme is written literally, so changing
	 * passportScheme affects none of them.
	 */
	public interface MiscApiUrls {
		String locationScriptUrl = "http://" + ipHost + "/location.js";
		/**
		 * The only URL in this interface with a literal https scheme.
		 */
		String upgradeUrl = "https://" + systemHost + "/system/upgradeX";
		String imageUploadUrl = "http://" + imageUploadHost + "/image/upload";

		/**
		 * Built on uploadImageHost, a different field from the imageUploadHost used just above.
		 */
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
	 * Account, follow, password, binding, blocking and room-management endpoints, mostly on
	 * passportHost.
	 */
	public interface UserApiUrls {
		String fastLoginUrl = passportScheme + passportHost + "/user/fastLogin";
		String getCodeUrl = passportScheme + passportHost + "/user/getCode";
		String activeUrl = passportScheme + passportHost + "/user/active";
		String getUserInfoUrl = passportScheme + passportHost + "/user/getUserInfo";
		String meUrl = passportScheme + passportHost + "/user/me";
		String encryptTokenUrl = passportScheme + passportHost + "/user/encryptToken";
		/**
		 * Uses passportHost, not paymentHost.
		 */
		String paymentUrl = passportScheme + passportHost + "/api/payment";
		String profileSyncUrl = passportScheme + passportHost + "/profile/sync";
		/** 关注,取关 */
		String followAddUrl = passportScheme + passportHost + "/follow/add";
		String followMultiAddUrl = passportScheme + passportHost + "/follow/multiAdd";
		String followCancelUrl = passportScheme + passportHost + "/follow/cancel";
		/**
		 * Same string as profileSyncUrl.
		 */
		String profileSyncUrl2 = passportScheme + passportHost + "/profile/sync";
		
		/** 关注列表接口 */
		String getFollowingsUrl = passportScheme + passportHost + "/follow/getFollowings";
		/** 用户关注列表接口 */
		String getUserFollowingsUrl = passportScheme + passportHost + "/follow/getUserFollowings";
		/** 粉丝列表接口 */
		String getFollowersUrl = passportScheme + passportHost + "/follow/getFollowers";
		/** 用户粉丝列表接口 */
		String getUserFollowersUrl = passportScheme + passportHost + "/follow/getUserFollowers";
		
		
		/** 用户举报接口 */
		String reportAddUrl = passportScheme + passportHost + "/report/add";
		/** feed 举报接口 */
		String feedReportUrl = "http://" + liveHost + "/feed/report";

		/**
		 * On liveHost over plain http, like the feed and favorite endpoints around it.
		 */
		String repostAddUrl = "http://" + liveHost + "/repost/add";

		String favoriteAddUrl = "http://" + liveHost + "/favorite/add";
		String favoriteDeleteUrl = "http://" + liveHost + "/favorite/delete";
		
		/**
		 * 注册
		 */
		String registerUrl = passportScheme + passportHost + "/user/register";
		
		/**
		 * 登录
		 */
		String loginUrl = passportScheme + passportHost + "/user/login";
		
		/**
		 * 获取验证码
		 */
		String captchaUrl = passportScheme + passportHost + "/user/getCaptcha";
		
		/**
		 * 重置密码,找回密码
		 */
		String resetPasswordUrl = passportScheme + passportHost + "/user/resetPassword";
		
		/**
		 * 设置密码
		 */
		String setPasswordUrl = passportScheme + passportHost + "/user/setPassword";
		
		/**
		 * 修改密码
		 */
		String modPasswordUrl = passportScheme + passportHost + "/user/modPassword";
		/**
		 * 绑定
		 */
		String bindUrl = passportScheme + passportHost + "/user/bind";
		/**
		 * 获取绑定信息
		 */
		String getBindsUrl = passportScheme + passportHost + "/user/getBinds";
		/**
		 * 解绑
		 */
		String unbindUrl = passportScheme + passportHost + "/user/unbind";

		/**
		 * 原手机号更换新手机号
		 */
		String changeMobileUrl = passportScheme + passportHost + "/user/changeMobile";
		/**
		 * 获取认证信息
		 */
		String getVerifiedInfoUrl = passportScheme + passportHost + "/verified/getVerifiedInfo";
		/**
		 * 修改认证信息
		 */
		String modifyVerifiedInfoUrl = passportScheme + passportHost + "/verified/modifyVerifiedInfo";

		/**
		 * 检查昵称
		 */
		String checkNicknameUrl = passportScheme + passportHost +"/user/checkNickname";

		String blockedAddUrl = passportScheme + passportHost + "/blocked/add";
		String blockedCancelUrl = passportScheme + passportHost + "/blocked/cancel";
		String getBlockedUrl = passportScheme + passportHost + "/blocked/getBlocked";
		String getBidsUrl = passportScheme + passportHost + "/blocked/getBids";

		/**
		 * These three calls go to messageHost over http; setOptionNoticeUrl below returns to
		 * passportHost.
		 */
		String silenceUrl = "http://" + messageHost + "/manage/silence";
		String cancelSilenceUrl = "http://" + messageHost + "/manage/cancelSilence";
		String kickUrl = "http://" + messageHost + "/manage/kick";
		String setOptionNoticeUrl = passportScheme + passportHost + "/follow/setOptionNotice";

		/** 校验手机号 */
		String verifyMobileUrl = passportScheme + passportHost + "/safe/verifyMobile";
		/** 激活绑定 */
		String activeBindUrl = passportScheme + passportHost + "/user/activeBind";
		/**
		 * The alias fields that follow copy earlier fields by simple name. This compiles only
		 * because each referenced field is declared above the alias. Moving an alias above its
		 * source would be rejected as an illegal forward reference.
		 */
		String getCountriesAndRegionsUrl = passportScheme + passportHost + "/user/getCountriesAndRegions";

		/** Password login */
		String passwordLoginUrl = passportScheme + passportHost + "/user/passwordLogin";
		/** Checks an SMS code: the mobile check above */
		String checkCodeUrl = verifyMobileUrl;
		/** Third-party account binds a phone and logs in: the bind activation above */
		String bindMobileLoginUrl = activeBindUrl;
		/** Sets the password with an SMS code: the reset above */
		String setPasswordByMobileUrl = resetPasswordUrl;
		/** Changes the password of a bound phone: the modification above */
		String changePasswordUrl = modPasswordUrl;
		/** Checks the SMS code of the new phone when changing it: the change above */
		String verifyBindMobileUrl = changeMobileUrl;

		/** The URLs through an instance, as UserApiClient reads them. */
		UserApiUrls instance = new UserApiUrls() {
		};

	}
}
