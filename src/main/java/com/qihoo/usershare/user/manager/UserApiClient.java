/*
 * Wraps the user-account HTTP endpoints as asynchronous Volley POST requests. Their parameters
 * travel in the query string, built by NetworkUtils.appendParams over URLs from
 * UserApiUrls.instance. Each request method follows one pattern: return early on a null callback,
 * create a UserBean result with a method-specific code, and enqueue the request. Its listener then
 * decodes the body (through EncryptBean.parseJson except in modifyUserProfile), copies errno and
 * errmsg, writes login state into UserInfoManager only when errno is 0, and calls onSuccess or
 * onError. Error text shown to users comes from getErrorMessage, which maps server error numbers
 * to fixed or server-supplied messages. logout runs locally and clears stored session state
 * without sending a request.
 */
package com.qihoo.usershare.user.manager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.user.manager.ServerHosts.UserApiUrls;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.user.bean.AuchorBean;
import com.qihoo.usershare.user.bean.BaseBean;
import com.qihoo.usershare.user.bean.BindBean;
import com.qihoo.usershare.user.bean.EncryptBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：用户管理接口
 */
public class UserApiClient {

	/**
	 * Log tag used only by the error listener of modifyUserProfile; getErrorMessage logs under its
	 * own fixed tag.
	 */
	private final String logTag = UserApiClient.class.getSimpleName();

	/**
	 * 快速登录
	 * @param context
	 * @param callback
	 */
	public void fetchLocationAnchor(final Context context, final RequestCallback callback) {
		// Sends the device location to the fast-login endpoint and, on errno 0, stores the
		// returned account as the logged-in user. A null callback returns before any request is
		// built, since every outcome is reported only through the callback.
		if (callback == null) {
			return;
		}

		// Any exception while building or enqueuing the request lands in the empty handler below,
		// so in that case the callback is never called at all; the same holds for every request
		// method here.
		try {
			// The result bean is created once and captured by both listeners; Volley delivers
			// either the response or the error for a request, so only one of them fills it in.
			final UserBean result = new UserBean(13);

			Map<String, String> params = new HashMap<String, String>();
			params.put("lng", String.valueOf(LocationHelper.getLongitude()));
			params.put("lat", String.valueOf(LocationHelper.getLatitude()));

			// Parameters go into the URL query string; the request body passed below is null.
			String url = NetworkUtils.appendParams(UserApiUrls.instance.fastLoginUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						// A null response is handled like an undecodable one: the bean stays null
						// and the callback gets errno -1 with an empty message.
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						
						if (bean != null) {
							result.errno = bean.errno; 
							result.errmsg = bean.errmsg;
							result.anchorBean = bean;
							// For errno 1105 the bean's data is carried over to the result so the
							// caller can read it with the error; getErrorMessage also treats 1105
							// specially.
							if(result.errno == 1105) {
								result.data = bean.data;
							}

							if (result.errno == 0) {
								// The stored source is read before saveUserInfo runs, so needAuth
								// is raised only when no login source had been recorded before
								// this quick login.
								if (TextUtils.isEmpty(UserInfoManager.getSource())) {
									UserBean.needAuth = true;
								}
								UserInfoManager.saveUserInfo(bean);
								UserInfoManager.setNewbie(bean.newbiew);
								UserInfoManager.setHasMb(bean.hasmb);
								callback.onSuccess(result);
							} else {
								// The message handed to onError is the mapped text from
								// getErrorMessage, while result.errmsg keeps the raw server text.
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport failure result.errno keeps whatever the UserBean
						// constructor gave it, while the callback itself receives -1.
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// Every request sends the same shared header set from NetworkUtils;
						// without this override Volley's default getHeaders returns an empty map.
						return NetworkUtils.getRequestHeaders();
					}
				};

			// Tagging with the context lets Volley's tag-based cancellation match all requests
			// issued for that context.
			request.setTag(context);
			// Caching is off so each call reaches the server; a cached login or code response
			// would replay stale state.
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取短信验证码
	 * @param context
	 * @param mobile 手机号
	 * @param type 获取验证码的类型
	 * @param callback
	 */
	public void sendMobileCode(Context context, String mobile, String type, String mbregion, final String mbcode, final RequestCallback<BaseBean> callback) {
		// Requests an SMS code for the number. The type falls back to "login" when empty, and the
		// region fields are added only when non-empty, so the server never sees empty mbregion or
		// mbcode keys.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(5);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("type", TextUtils.isEmpty(type) ? "login" : type);
			
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			
			// Shares getCodeUrl with checkMobileCaptcha; the two differ only in the captcha
			// parameter and the type default.
			String url = NetworkUtils.appendParams(UserApiUrls.instance.getCodeUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike most methods here, the error listener also sets result.errno to
						// -1, so the result matches the code passed to onError.
						result.errno = -1;
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 图形验证码 校验手机验证码
	 * @param context
	 * @param mobile 手机号
	 * @param type 短信code的type
	 * @param captcha 图形验证码
	 * @param callback
	 */
	public void checkMobileCaptcha(Context context, String mobile, String type, final String captcha, String mbregion, final String mbcode, final RequestCallback<BaseBean> callback) {
		// Posts to the same getCodeUrl endpoint as sendMobileCode, adding the captcha answer when
		// one is given; type is passed through unchanged with no default.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(30);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			if (!TextUtils.isEmpty(captcha)) {
				params.put("captcha", captcha);
			}
			params.put("type", type);
			
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			
			String url = NetworkUtils.appendParams(UserApiUrls.instance.getCodeUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errmsg = bean.errmsg;
							result.errno = bean.errno;
							if (result.errno == 0) {
								callback.onSuccess(result);
							} else {
								// On failure the submitted captcha is kept on the result, so the
								// caller can tell which answer the server rejected.
								result.captcha = captcha;
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						result.errno = -1;
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 通过第三方平台登录
	 * @param context
	 * @param rid 用户id(手机号码)
	 * @param source 第三方平台类型
	 * @param code 验证码
	 * @param callback
	 */
	public void loginWithThirdParty(Context context, String rid, final String source, String code, String mbregion, String mbcode, final RequestCallback callback) {
		// Logs in with a platform identity and code plus location. Region fields are sent only
		// when non-empty, both in the request and in what is stored on success.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(1);

			Map<String, String> params = new HashMap<String, String>();
			params.put("rid", rid);
			params.put("source", source);
			params.put("code", code);
			if(TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if(TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			params.put("lng", String.valueOf(LocationHelper.getLongitude()));
			params.put("lat", String.valueOf(LocationHelper.getLatitude()));

			String url = NetworkUtils.appendParams(UserApiUrls.instance.loginUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						if (bean != null) {
							result.anchorBean = bean;
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							// Same 1105 handling as fetchLocationAnchor: data is copied before the
							// success test, but 1105 can only reach the error branch.
							if(result.errno == 1105) {
								result.data = bean.data;
							}
							// On success the session is written in a fixed order: stats user id,
							// saved profile, new-user flags, source, region fields, phone number
							// and has-mobile flag. onSuccess runs only after all of them, so the
							// callback already sees the stored state.
							if (result.errno == 0) {
							    
								// Ties later stats reports to the logged-in uid; logout resets it
								// to null.
								QHStatAgent.setUserId(AppContextHolder.getContext(), bean.uid);
								UserInfoManager.saveUserInfo(bean);
								UserInfoManager.setNew(bean.isnew);
                                UserInfoManager.setNewbie(bean.newbiew);
								UserInfoManager.setSource(source);
								if(TextUtils.isEmpty(mbregion) == false) {
									UserInfoManager.getInstance().setMbRegion(mbregion);
								}
								if(TextUtils.isEmpty(mbcode) == false) {
									UserInfoManager.getInstance().setMbCode(mbcode);
								}
								// Only a "mobile" login stores rid as the phone number; other
								// sources leave the stored number as it was.
								if("mobile".equals(source)) {
									UserInfoManager.setPhoneNumber(rid);
								}
                                UserInfoManager.setHasMb(bean.hasmb);
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 第三方账号绑定手机号并登录
	 * @param context
	 * @param rid 用户id(例如手机号码)
	 * @param source 第三方平台类型
	 * @param code 验证码
	 * @param bindmobile 绑定的手机号
	 * @param bindcode 绑定手机号的短信验证码
	 * @param callback
	 */
	public void bindThirdPartyAccount(Context context, String rid, String source, String code, String bindmobile, String bindcode, String mbregion, final String mbcode, final RequestCallback<UserBean> callback) {
		// Binds a mobile number (bindmobile with its SMS bindcode) to a platform account and logs
		// in through bindMobileLoginUrl. On success it saves the profile and source but, unlike
		// loginWithThirdParty, touches no new-user flags.
		if (callback == null) {
			return;
		}
		try {
			final UserBean result = new UserBean(38);

			Map<String, String> params = new HashMap<String, String>();
			params.put("rid", rid);
			params.put("source", source);
			params.put("code", code);
			params.put("bindmobile", bindmobile);
			params.put("bindcode", bindcode);
			if(TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if(TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			params.put("lng", String.valueOf(LocationHelper.getLongitude()));
			params.put("lat", String.valueOf(LocationHelper.getLatitude()));

			String url = NetworkUtils.appendParams(UserApiUrls.instance.bindMobileLoginUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						if (bean != null) {
							result.anchorBean = bean;
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							// A server errno of -1 replaces result.errmsg with a fixed
							// network-failure text; the message passed to onError comes from
							// getErrorMessage(-1, ...), which returns that same text.
							if (result.errno == -1) {
								result.errmsg = "网络请求失败，请稍后重试";
							}
							if (result.errno == 0) {
							                                
                                QHStatAgent.setUserId(AppContextHolder.getContext(), bean.uid);
                                UserInfoManager.saveUserInfo(bean);
                                UserInfoManager.setSource(source);
                                if(TextUtils.isEmpty(mbregion) == false) {
                                    UserInfoManager.getInstance().setMbRegion(mbregion);
                                }
                                if(TextUtils.isEmpty(mbcode) == false) {
                                    UserInfoManager.getInstance().setMbCode(mbcode);
                                }
                                // For a "mobile" source rid is stored as the phone number and the
                                // has-mobile flag is left alone; for any other source the flag is
                                // taken from the response.
                                if("mobile".equals(source)) {
                                    UserInfoManager.setPhoneNumber(rid);
                                }
                                else {
                                    UserInfoManager.setHasMb(bean.hasmb);
                                }
                                callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

    /**
	 * 检查短信验证码
	 * @param context
	 * @param mobile 手机号
	 * @param type 短信code的type
	 * @param callback
	 */
	public void checkSmsCode(Context context, String mobile, String type, String code, final RequestCallback<BaseBean> callback) {
		// Verifies an SMS code for the given mobile and type at checkCodeUrl; it changes no stored
		// state and only reports the outcome.
		if (callback == null) {
			return;
		}
		try {
			final UserBean result = new UserBean(37);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("type", type);
			params.put("code", code);
			
			String url = NetworkUtils.appendParams(UserApiUrls.instance.checkCodeUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 退出登录
	 */
	public void logout(int errno) {
	    
	    // Runs locally and synchronously with no callback. The stats user id is cleared first,
	    // then stored preferences are cleared with the given errno, and then UserLoginManager
	    // performs its own logout with false.
	    QHStatAgent.setUserId(AppContextHolder.getContext(), null);
		UserInfoManager.clearPreferences(errno);
		UserBean logoutBean = new UserBean(2);
		logoutBean.errno = errno;
		UserLoginManager.getInstance().logout(false);
	}

	/**
	 * 获取用户详细资料
	 * @param context
	 * @param callback
	 */
	public void fetchUserProfile(Context context, final RequestCallback<UserBean> callback) {
		// Fetches the current user's profile; appendParams receives a null map because this call
		// has no parameters of its own.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(31);

			String url = NetworkUtils.appendParams(UserApiUrls.instance.meUrl, null);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						if (bean != null) {
							result.anchorBean = bean;
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								// Only saveUserInfo runs here, so flags such as source, new-user
								// or has-password keep their stored values.
								UserInfoManager.saveUserInfo(bean);
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 上传修改过的用户信息
	 * @param context
	 * @param profiles 信息的json格式
	 * @param callback
	 */
	public void modifyUserProfile(Context context, String profiles, final RequestCallback callback) {
		// Sends the edits as a single profiles parameter, which its doc comment describes as JSON.
		// The response is read directly rather than decoded through EncryptBean.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(6);

			Map<String, String> params = new HashMap<String, String>();
			params.put("profiles", profiles);

			String url = NetworkUtils.appendParams(UserApiUrls.instance.profileSyncUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							// optInt returns 0 when errno is missing or not numeric, so a response
							// without errno is handled as a success.
							result.errno = response.optInt("errno");
							result.errmsg = response.optString("errmsg");
							if(result.errno == 0) {
								// Only fields present in the response are written locally. For
								// example, a reply carrying just nickname and avatar updates those
								// two and leaves signature, gender and the rest untouched.
								if (response.has("nickname")) {
									UserInfoManager.setNickname(response.optString("nickname"));
								}
								if (response.has("signature")) {
									UserInfoManager.setSignature(response.optString("signature"));
								}
								if (response.has("astro")) {
									UserInfoManager.setAstro(response.optString("astro"));
								}
								if (response.has("location")) {
									UserInfoManager.setLocation(response.optString("location"));
								}
								if (response.has("gender")) {
									UserInfoManager.setGender(response.optString("gender"));
								}
								if(response.has("avatar")) {
									UserInfoManager.setAvatar(response.optString("avatar"));
								}
								if(response.has("avatar_m")) {
								    UserInfoManager.setAvatarMedium(response.optString("avatar_m"));
								}
								if(response.has("avatar_l")) {
								    UserInfoManager.setAvatarLarge(response.optString("avatar_l"));
								}

								callback.onSuccess(result);
							} else {
								// The raw server errmsg goes to onError here, not the text from
								// getErrorMessage.
								callback.onError(null, result.errno, result.errmsg, result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logs the Volley error message, or an empty string when the error object
						// is null.
						Logger.log(logTag, "modifyUser msg = " + (error != null ? error.getMessage() : ""));
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 通过用户密码注册用户 带短信验证码
	 * @param context
	 * @param mobile
	 * @param password
	 * @param code
	 * @param callback
	 */
	public void registerByMobile(Context context, String mobile, String password, String code, final String mbregion, final String mbcode, String weak, final RequestCallback<UserBean> callback) {
		// Registers a number with password and SMS code; weak is sent as given, and region fields
		// only when non-empty.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(14);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("password", password);
			params.put("code", code);
			if(TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if(TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			params.put("weak", weak);
			params.put("lng", String.valueOf(LocationHelper.getLongitude()));
			params.put("lat", LocationHelper.getLatitude());

			String url = NetworkUtils.appendParams(UserApiUrls.instance.registerUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						if (bean != null) {
							result.anchorBean = bean;
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if(result.errno == 1105) {
								result.data = bean.data;
							}
							// On success the account is recorded as a mobile login: source
							// "mobile", the phone number and a true has-mobile flag are stored.
							// The has-password flag is not set here.
							if (result.errno == 0) {
								UserInfoManager.saveUserInfo(bean);
								UserInfoManager.setNew(bean.isnew);
                                UserInfoManager.setNewbie(bean.newbiew);
								UserInfoManager.setSource("mobile");
								UserInfoManager.setPhoneNumber(mobile);
								UserInfoManager.setHasMb(true);
								if(TextUtils.isEmpty(mbregion) == false) {
									UserInfoManager.getInstance().setMbRegion(mbregion);
								}
								if(TextUtils.isEmpty(mbcode) == false) {
									UserInfoManager.getInstance().setMbCode(mbcode);
								}
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 通过用户密码登录用户 带验证码
	 * @param context
	 * @param mobile
	 * @param password
	 * @param captcha
	 * @param callback
	 */
	public void loginByPassword(Context context, String mobile, String password, String captcha, String mbregion, final String mbcode, final RequestCallback<UserBean> callback) {
		// Logs in with number and password, adding captcha and region fields only when they are
		// non-empty.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(15);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("password", password);
			if (!TextUtils.isEmpty(captcha)) {
				params.put("captcha", captcha);
			}
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			params.put("lng", String.valueOf(LocationHelper.getLongitude()));
			params.put("lat", String.valueOf(LocationHelper.getLatitude()));

			String url = NetworkUtils.appendParams(UserApiUrls.instance.passwordLoginUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						if (bean != null) {
							result.anchorBean = bean;
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								UserInfoManager.saveUserInfo(bean);
								UserInfoManager.setNew(bean.isnew);
                                UserInfoManager.setNewbie(bean.newbiew);
								// A password login marks both has-password and has-mobile true and
								// stores source "mobile" with the number used.
								UserInfoManager.setHasPass(true);
								UserInfoManager.setSource("mobile");
								UserInfoManager.setPhoneNumber(mobile);
								UserInfoManager.setHasMb(true);
								callback.onSuccess(result);
							} else {
								// Here data for errno 1105 is copied only inside the failure
								// branch, the only branch where that code can arrive.
								if(result.errno == 1105) {
									result.data = bean.data;
								}
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取图形验证码
	 * @param context
	 * @param mobile
	 * @param callback
	 */
	public void fetchCaptcha(Context context, String mobile, String mbregion, final String mbcode, final RequestCallback<UserBean> callback) {
		// Requests a captcha for the number; the captcha value is read out of the JSON text held
		// in bean.data.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(16);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			
			String url = NetworkUtils.appendParams(UserApiUrls.instance.captchaUrl, params);
			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AuchorBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, AuchorBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							// The captcha is extracted before errno is checked, so it is on the
							// result for both success and error callbacks. A JSONException only
							// leaves it unset, and the callback still runs.
							try {
								JSONObject jsonObj = new JSONObject(bean.data);
								if (jsonObj != null) {
									result.captcha = jsonObj.optString("captcha");
								}
							} catch (JSONException e) {
							}
							if (result.errno == 0) {
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 图形验证码接口
	 * @param context
	 * @param mobile
	 * @param callback
	 */
	public void fetchCaptchaByCode(Context context, String mobile, String mbregion, final String mbcode, final RequestCallback<UserBean> callback) {
		// Same endpoint as fetchCaptcha, but with type "code" and decoding into BaseBean instead
		// of AuchorBean.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(16);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("type", "code");
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			
			String url = NetworkUtils.appendParams(UserApiUrls.instance.captchaUrl, params);
			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							// The callbacks sit inside this try, so a JSONException skips the
							// errno test and reports onError even when errno is 0. In that case
							// getErrorMessage returns an empty string, because 0 maps to "".
							try {
								result.errno = bean.errno;
								result.errmsg = bean.errmsg;
								JSONObject jsonObj = new JSONObject(bean.data);
								if (jsonObj != null) {
									result.captcha = jsonObj.optString("captcha");
								}
								
								if (result.errno == 0) {
									callback.onSuccess(result);
								} else {
									callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 设置登录用的密码 带验证码
	 * @param context
	 * @param mobile
	 * @param password
	 * @param code
	 * @param weak
	 * @param callback
	 */
	public void setPasswordByMobile(Context context, String mobile, String password, String code, String weak, String mbregion, String mbcode, final RequestCallback<BaseBean> callback) {
		// Sets a login password verified by an SMS code; weak is always sent, and region fields
		// only when non-empty.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(17);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("password", password);
			params.put("code", code);
			params.put("weak", weak);
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}
			
			String url = NetworkUtils.appendParams(UserApiUrls.instance.setPasswordByMobileUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								// On success the data JSON may carry a new token and sign, which
								// replace the stored ones. Any parse error is ignored, and the
								// has-password flag is still set before onSuccess.
								try {
									JSONObject jsonObject = new JSONObject(bean.data);
									if (jsonObject.has("token")) {
										UserInfoManager.setToken(jsonObject.optString("token"));
									}
									if (jsonObject.has("sign")) {
										UserInfoManager.setUsign(jsonObject.optString("sign"));
									}
								} catch (Exception e) {
								
								}
							    UserInfoManager.setHasPass(true);
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 设置登录密码 不带短信验证码
	 * @param context
	 * @param password
	 * @param weak
	 * @param callback
	 */
	public void setPassword(Context context, String password, String weak, final RequestCallback<BaseBean> callback) {
		// Sets a password without an SMS code; success only marks has-password locally, with no
		// token or sign update.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(18);

			Map<String, String> params = new HashMap<String, String>();
			params.put("password", password);
			params.put("weak", weak);

			String url = NetworkUtils.appendParams(UserApiUrls.instance.setPasswordUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								UserInfoManager.setHasPass(true);
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 更改已绑定手机的登录密码
	 * @param context
	 * @param old_pass
	 * @param new_pass
	 * @param weak
	 * @param callback
	 */
	public void changePassword(Context context, String old_pass, String new_pass, String weak, final RequestCallback<BaseBean> callback) {
		// Sends old and new passwords. Success is handled like setPasswordByMobile: token and sign
		// are refreshed from data when present, then has-password is set.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(19);

			Map<String, String> params = new HashMap<String, String>();
			params.put("new_pass", new_pass);
			params.put("old_pass", old_pass);
			params.put("weak", weak);

			String url = NetworkUtils.appendParams(UserApiUrls.instance.changePasswordUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								// The stored token and sign are replaced only when the keys exist,
								// so a success reply without them keeps the current credentials.
								try {
									JSONObject jsonObject = new JSONObject(bean.data);
									if (jsonObject.has("token")) {
										UserInfoManager.setToken(jsonObject.optString("token"));
									}
									if (jsonObject.has("sign")) {
										UserInfoManager.setUsign(jsonObject.optString("sign"));
									}
								} catch (Exception e) {
								
								}
								UserInfoManager.setHasPass(true);
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 为微信或者微博或qq绑定手机号
	 * @param context
	 * @param rid
	 * @param source
	 * @param code
	 * @param password
	 * @param weak
	 * @param callback
	 */
	public void bindAccount(Context context, String rid,String source,String code, String password, String weak, String mbregion, String mbcode, 
			final RequestCallback<BaseBean> callback) {
		// Binds another identity to the account; password and weak are sent only when non-empty,
		// as are the region fields.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(20);

			Map<String, String> params = new HashMap<String, String>();
			params.put("rid", rid);
			params.put("source", source);
			params.put("code", code);
			if (!TextUtils.isEmpty(password)) {
				params.put("password", password);
			}
			if (!TextUtils.isEmpty(weak)) {
				params.put("weak", weak);
			}
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}

			String url = NetworkUtils.appendParams(UserApiUrls.instance.bindUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							// The source is set on the result before the errno check, so error
							// callbacks carry it too.
							result.source = source;
							if (result.errno == 0) {
								// Binding a "mobile" source marks both has-password and has-mobile
								// true; other sources change neither flag.
								if ("mobile".equals(source)) {
									UserInfoManager.setHasPass(true);
									if(bean.errno == 0) {
										UserInfoManager.setHasMb(true);
									}
								}
								if(TextUtils.isEmpty(mbregion) == false) {
									UserInfoManager.getInstance().setMbRegion(mbregion);
								}
								if(TextUtils.isEmpty(mbcode) == false) {
									UserInfoManager.getInstance().setMbCode(mbcode);
								}
								// The result's binds list holds one BindBean built from this
								// request's own rid and source, not from data in the response.
								result.binds = new ArrayList<>();
								BindBean appBind = new BindBean();
								appBind.rid = rid;
								appBind.source = source;
								result.binds.add(appBind);
								
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 手机号换绑检验手机验证码
	 * @param context
	 * @param mobile 手机号
	 * @param code 验证码
	 * @param callback
	 */
	public void verifyBindMobile(Context context, String mobile, String code, String mbregion, final String mbcode, final RequestCallback callback) {
		// Checks the SMS code sent to a new number; on success it stores only the region fields
		// that were sent.
		if (callback == null) {
			return;
		}

		try {
			final UserBean result = new UserBean(23);

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("code", code);
			if (TextUtils.isEmpty(mbregion) == false) {
				params.put("mbregion", mbregion);
			}
			if (TextUtils.isEmpty(mbcode) == false) {
				params.put("mbcode", mbcode);
			}

			String url = NetworkUtils.appendParams(UserApiUrls.instance.verifyBindMobileUrl, params);

			Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						BaseBean bean;
						if (response == null) bean = null;
						else bean = EncryptBean.parseJson(response, BaseBean.class);
						if (bean != null) {
							result.errno = bean.errno;
							result.errmsg = bean.errmsg;
							if (result.errno == 0) {
								if(TextUtils.isEmpty(mbregion) == false) {
									UserInfoManager.getInstance().setMbRegion(mbregion);
								}
								if(TextUtils.isEmpty(mbcode) == false) {
									UserInfoManager.getInstance().setMbCode(mbcode);
								}
								callback.onSuccess(result);
							} else {
								callback.onError(null, result.errno, getErrorMessage(result.errno, result.errmsg), result);
							}
						} else {
							callback.onError(null, -1, "", result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(null, -1, "", result);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return NetworkUtils.getRequestHeaders();
					}
				};

			request.setTag(context);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取错误信息内容
	 * @param errno
	 * @param errmsg
	 * @return
	 */
	public static  String getErrorMessage(int errno, String errmsg) {
		// Maps a server errno to user-facing text and logs every call under the "devuser" tag.
		// Codes 1003–1104, 1106, 1109–1111, 1115–1120 and 1124 return errmsg as is. 1105 is
		// conditional, while 1107, 1108, 1112, 1113, 1114, 1122 and -1 get fixed texts. All other
		// codes, including 0, 1121 and 1123, yield "". Example: 1118 returns the server's errmsg,
		// and 1121 returns "".
		Logger.log("devuser", "errno="+errno+",msg="+errmsg);
		String errorMessage;
		// 这些错误码直接使用服务端返回的信息
		if((errno >= 1003 && errno <= 1104) 
				|| (errno == 1106)
				|| (errno == 1110 || errno == 1111 
				|| (errno == 1109))
				|| (errno >= 1115 && errno <= 1120)
				|| (errno == 1124)) {
			errorMessage = errmsg;
		} 
		else if(errno == 1105) {
			// A null or empty errmsg also takes the fixed account-blocked text, since
			// TextUtils.isEmpty covers null and the contains call is then never reached. Example:
			// errmsg "a#b" is returned as is, while "blocked" gets the fixed text.
			if(TextUtils.isEmpty(errmsg) || errmsg.contains("#")==false) {
				errorMessage = "您的账号已被封禁，请联系客服";
			} else{
				errorMessage = errmsg;
			}
		} else if(errno == 1107) { 
			errorMessage = "手机号格式不正确";
		} 
		else if(errno == 1108) {
			errorMessage = "一个手机号一天只能发送6次验证码哦";
		} else if(errno == 1112) {
			errorMessage = "您已经注册过花椒了\n直接去登录吧";
		} else if(errno == 1113) {
			errorMessage = "您的手机号还没注册过花椒";
		} 
		else if(errno == 1114 || errno == 1122) {
			errorMessage = "您输入的密码错误";
		} 
		else if (errno == -1) {
			errorMessage = "网络请求失败，请稍后重试";
		}
		else {
			// Unlisted codes return an empty string rather than null, which matches the "" that
			// the listeners pass for undecodable responses.
			errorMessage = "";
		}
		return errorMessage;
	}
}
