/*
 * Defines integer codes for user and account events, one per constant, running from 1 to 49 with
 * no gaps or repeats. The Javadoc on each code names the event it stands for, and code elsewhere
 * can tell events apart by comparing these values.
 */
package com.qihoo.usershare.user.bean;

/**
 * Every field in an interface is implicitly public, static and final, so the modifiers written
 * here add nothing, and an implementing class can use the codes without qualifying them.
 */
public interface UserState {
	/**
	 * The first four codes have no description; only their values tell them apart. A new code
	 * should take 50, the next unused value, so that no two codes collide.
	 */
	public final int ACTIVE = 1;
	public final int LOGOUT = 2;
	public final int FOLLOW = 3;
	public final int FOLLOWCANCEL = 4;
	/**
	 * 验证码登录页获取验证码
	 */
	public final int LOGINGETCODE = 5;
	/**
	 * 编辑用户信息
	 */
	public final int MODIFYEUSER = 6;
	/**
	 * 用户设置页面
	 */
	public final int SETTINGS = 7;
	/**
	 * 封禁别人
	 */
	public final int BANSOMEONE = 8;
	/**
	 * 举报用户
	 */
	public final int REPORTUSER = 9;
	/**
	 * 举报feed
	 */
	public final int REPORTFEED = 10;
	/**
	 * 分享
	 */
	public final int FORWARD = 11;
	/**
	 * 添加到收藏列表
	 */
	public final int ADDFAVORITE = 12;
	/**
	 * 快速登录
	 */
	public final int FASTLOGIN = 13;
	/**
	 * 账号密码注册
	 */
	public final int REGISTER = 14;
	/**
	 * 账号密码登录
	 */
	public final int LOGIN = 15;
	/**
	 * 获取图形验证码
	 */
	public final int CAPTCHA = 16;
	/**
	 * 重置密码
	 */
	public final int RESETPASSWORD = 17;
	/**
	 * 设置密码
	 */
	public final int SETPASSWORD = 18;
	/**
	 * 修改密码
	 */
	public final int MODPASSWORD = 19;

	/**
	 * 绑定第三方
	 */
	public final int BIND = 20;

	/**
	 * 获取用户第三方绑定
	 */
	public final int GETBINDS = 21;

	/**
	 * 解除绑定
	 */
	public final int UNBIND = 22;

	/**
	 * 修改手机号
	 */
	public final int CHANGEMOBILE = 23;

	/**
	 * 获取认证信息
	 */
	public final int GETVERIFIEDINFO = 24;

	/**
	 * 修改认证信息
	 */
	public final int MODIFYVERIFIEDINFO = 25;

	/**
	 * 检测昵称
	 */
	public final int CHECKNICKNAME = 26;

	/**
	 * 成功更新黑名单
	 */
	public final int BLACKLISTUPDATESUCCES = 27;
	/**
	 * 设置黑名单
	 */
	public final int BLACKUSER = 28;

	/**
	 * 取消拉黑
	 */
	public final int BLACKCANCELUSER = 29;

	/**
	 * 不需要验证码
	 */
	public final int GETCODENEW = 30;
	/**
	 * 获取用户信息
	 */
	public final int GETUSER = 31;

	/**
	 * 修改用户通知
	 */
	public final int SETOPTIONNOTICE = 32;

	/**
	 * 查看是否已经关注
	 */
	public final int ISFOLLOWED = 33;
	/**
	 * 获取当前状态为禁播状态
	 */
	public final int BlockedDialog = 34;

	/**
	 * 因封禁导致EXIT APP
	 */
	public final int BlockedExitApp = 35;

	/**
	 * 修改头像时id更改
	 */
	public final int MODIFYEUSERAVATAR = 36;
	/**
	 * 验证手机号码
	 */
	public final int VerifyMobile = 37;

	/**
	 * 第三方绑定
	 */
	public final int ActiveBind = 38;
	/**
	 * 冻结超时登出
	 */
	public final int FreezeLogout = 39;
	/**
	 * 进行实名验证
	 */
	public final int RealNameVer = 40;
	/**
	 * 登录警告提示框
	 */
	public final int WarningDialog = 41;
	/**
	 * Has no description of its own; it takes 42, between WarningDialog at 41 and OpenAuthorTask
	 * at 43.
	 */
	public final int WarningCloseDialog = 42;
	/**
	 * 根据传入的deeplink打开任务列表
	 */
	public final int OpenAuthorTask = 43;
	/**
	 * 快速冻结
	 */
	public final int QuickFreeze = 44;

	/**
	 * 快速解冻
	 */
	public final int QuickUnFreeze = 45;
	/**
	 * 移除收藏夹列表
	 */
	public final int REMOVEFAVORITE = 46;

	/**
	 * 直播内容变更
	 */
	public final int ContentChanged = 47;

	/**
	 * 活动关注
	 */
	public final int ActiveFollow = 48;
	/**
	 * 活动关注取消
	 */
	public final int ActiveFollowCancel = 49;
}
