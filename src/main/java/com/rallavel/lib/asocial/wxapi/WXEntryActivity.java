/*
 * Receives WeChat SDK callbacks and reports their outcome to the listeners held in ServiceHolder:
 * auth for logins and share for everything else. onCreate and onNewIntent pass the delivered
 * intent to the IWXAPI, which reports back through onReq or onResp. A successful SendAuth response
 * carries a code that requestAccessToken exchanges over HTTPS on AsyncTask's thread pool, and the
 * JSON reply is then parsed on the main thread and reported. The activity finishes after each
 * handled request, response or token reply, so it lives only for one callback.
 */
package com.rallavel.lib.asocial.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.android.downloader.R;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.holder.ServiceHolder;
import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.util.HttpUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate; onNewIntent relies on it already existing.
	 */
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// The SDK reads the intent and calls back onReq or onResp on this activity.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent in step with the newest delivery, so later reads see this intent rather
		// than the one from onCreate.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Only two request types are dispatched, and every type, known or not, ends with finish.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			handleGetMessage();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			handleShowMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 用户同意
			if (resp instanceof SendAuth.Resp) {
				// A login does not finish here; the token task finishes the activity once the
				// token reply is handled.
				requestAccessToken((SendAuth.Resp) resp);
			} else {
				if (ServiceHolder.share != null) {
					ServiceHolder.share.onComplete(
							getString(R.string.errcode_success),
							ShareManager.ShareChannel.WEIXIN);
				}
				finish();
			}

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Cancelled or denied logins go to the auth listener; other responses to the share listener.
			if (!(resp instanceof SendAuth.Resp)) {
				if (ServiceHolder.share != null) {
					ServiceHolder.share.onCancel();
				}
			} else if (ServiceHolder.auth != null) {
				ServiceHolder.auth.onCancel();
			}

			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// Denials report "403" to the auth listener for a login and to the share listener
			// otherwise.
			if (!(resp instanceof SendAuth.Resp)) {
				if (ServiceHolder.share != null) {
					ServiceHolder.share.onError("403",
							getString(R.string.errcode_deny));
				}
			} else if (ServiceHolder.auth != null) {
				ServiceHolder.auth.onError("403",
						getString(R.string.errcode_deny));
			}

			finish();
			break;
		default:
			// Any other code reaches the auth listener for a login, else the share listener.
			if (resp instanceof SendAuth.Resp) {
				if (ServiceHolder.auth != null) {
					ServiceHolder.auth.onError("404",
							getString(R.string.errcode_unknown));
				}
			} else if (ServiceHolder.share != null) {
				ServiceHolder.share.onError("404",
						getString(R.string.errcode_unknown));
			}

			finish();
			break;
		}
	}

	/**
	 * Exchanges the one-time code from the auth response for an access token. The request runs on
	 * THREAD_POOL_EXECUTOR, so it stays off the main thread and may run in parallel with other
	 * AsyncTasks.
	 */
	public void requestAccessToken(SendAuth.Resp result) {
		SendAuth.Resp authResp = result;

		StringBuffer url = new StringBuffer(
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid=");
		url.append("YOUR_WECHAT_APP_ID").append("&secret=");
		url.append("YOUR_WECHAT_APP_SECRET");
		url.append("&code=");
		url.append(authResp.code);
		url.append("&grant_type=authorization_code");

		AccessTokenTask mGetTokenTask = new AccessTokenTask();
		mGetTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				url.toString());
	}

	class AccessTokenTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return fetchUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Runs on the background thread; only the first parameter is read.
		 */
		protected String fetchUrl(String... params) {
			String url = params[0];
			return HttpUtil.get(url);
		}

		/**
		 * Called from onPostExecute on the main thread. An empty or null body is reported as
		 * "405", and every branch below ends with finish.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (result == null || result.length() <= 0) {
				if (ServiceHolder.auth != null) {
					ServiceHolder.auth.onError("405",
							getString(R.string.wx_auth_failed_result_null));
				}
				finish();
				return;
			}

			try {
				JSONObject json = new JSONObject(result);
				// optString gives an empty string for a missing key, so a reply without these
				// fields is reported as an error.
				String openId = json.optString("openid");
				String accessToken = json.optString("access_token");

				// Example: a reply of {"errcode":1,"errmsg":"x"} has no openid, so onError
				// receives "1" and "x", since optString also turns numbers into strings.
				if (openId.length() == 0 || accessToken.length() == 0) {
					if (ServiceHolder.auth != null) {
						ServiceHolder.auth.onError(json.optString("errcode"),
								json.optString("errmsg"));
					}
					finish();
					return;
				}

				if (ServiceHolder.auth != null) {
					ServiceHolder.auth.onSuccess(
							openId, accessToken, AuthManager.AuthChannel.WEIXIN);
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				if (ServiceHolder.auth != null) {
					ServiceHolder.auth.onError("", e.getMessage());
				}
				finish();
			}
		}
	}

	private void handleGetMessage() {
	}

	private void handleShowMessage(ShowMessageFromWX.Req req) {
		WXMediaMessage msg = req.message;
		WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append("description: ").append(msg.description).append("\n");
		msgBuffer.append("extInfo: ").append(obj.extInfo).append("\n");
		msgBuffer.append("filePath: ").append(obj.filePath);
	}
}
