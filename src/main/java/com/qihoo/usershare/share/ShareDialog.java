/*
 * Builds a share panel dialog, fills it with channel items and hands each tapped channel to a
 * ShareController that does the share. setShareContent should run before show, since it fills the
 * shared shareInfo and sets the flags that buildShareTypes reads. show creates the dialog, picks
 * the item list and sizes the window. Channel callbacks from ShareView or ShareListView update
 * shareInfo, share, then dismiss and finish the host. Two callbacks instead post a Volley request
 * for a share command and show the reply in a CommandDialog or an SMS, while shareDirect shares to
 * one channel with no UI.
 */
package com.qihoo.usershare.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager.ShareChannel;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.share.bean.ShareItem;
import com.qihoo.usershare.share.views.CommandDialog;
import com.qihoo.usershare.user.bean.EncryptBean;
import com.qihoo.usershare.user.manager.ServerHosts;
import com.qihoo.usershare.util.ClientUtils;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Share panel built either as a right-edge list (landscape) or a bottom sheet (portrait).
 * Dismissing, cancelling or sharing ends by finishing the host Activity when the context is one;
 * the share command (dialog or SMS) keeps the host open for its reply.
 */
public class ShareDialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, View.OnClickListener, ShareView.ShareViewListener {

	/**
	 * Replaced by createDialog on each show call that finds it absent or not showing.
	 */
	private Dialog dialog;
	private Context context;
	private View dialogView;
	private ShareView shareView;
	private ShareListView shareListView;
	private TextView titleView;
	private ShareDialogListener listener;
	/**
	 * Receives shareInfo in setShareContent; shareTo and onSaveClick delegate the actual share to
	 * it.
	 */
	private ShareController shareHelper = new ShareController();
	/**
	 * State shared by the whole class: setShareContent fills it, shareTo overwrites title, desc,
	 * channel and url, and fetchShareCommand reads it for request parameters.
	 */
	private ShareInfo shareInfo = new ShareInfo();
	private String customTitle;
	private String customContent;
	/**
	 * When non-empty, shareTo replaces shareInfo.url with a URL built from this key and the chosen
	 * channel's name.
	 */
	private String encryptKey;
	private boolean imageOnly;
	/**
	 * Passed unchanged as the third argument of shareHelper.share.
	 */
	private boolean keepOpen = false;
	private boolean previewMode;
	private boolean tipsEnabled = true;
	private boolean moreChannels = false;
	private boolean compactMode = false;
	/**
	 * Together with compactMode, selects the last list branch in buildShareTypes.
	 */
	private boolean skipDefaultChannels;
	// 1: show the command in a dialog, 2: send it by SMS
	private int shareMode = 1;
	/**
	 * Set true by setShareContent, after which buildShareTypes takes its first branch whatever the
	 * other mode flags say.
	 */
	private boolean loadingShare;
	/**
	 * Keeps at most one command request in flight; every reply and error path clears it.
	 */
	private boolean requestInProgress = false;
	/**
	 * Pixel heights for the portrait ShareView, read once here and applied by setShareViewHeight.
	 */
	private int singleRowHeight;
	private int fullRowHeight;
	private boolean simpleChannels = false;
	/**
	 * Selects the layout in createDialog, the target view in buildShareTypes and the window
	 * geometry in show.
	 */
	private boolean landscape = false;
	private boolean showCancel = false;

	public ShareDialog(Context context) {
		this.context = context;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (height < width) {
		}
		// Row heights come from dimension resources, so they are already scaled to the device
		// density.
		singleRowHeight = context.getResources().getDimensionPixelSize(
				AppResourceIds.DimenIds.share_layout_height_single);
		fullRowHeight = context.getResources().getDimensionPixelSize(
				AppResourceIds.DimenIds.share_layout_height);
	}

	/**
	 * Does nothing while the dialog is showing, so repeated calls do not stack dialogs.
	 * createDialog must run before buildShareTypes, because it assigns shareView or shareListView,
	 * which buildShareTypes writes to. listener.onShow fires before the dialog becomes visible.
	 */
	public void show(boolean isLandscape) {
		if (dialog == null || !dialog.isShowing()) {
			createDialog(context);
			if (listener != null) {
				listener.onShow();
			}
			buildShareTypes();
			if (landscape) {
				// Landscape window: fixed width from a dimension, full height, docked to the right
				// edge.
				android.view.WindowManager.LayoutParams layoutParams = this.dialog
						.getWindow().getAttributes();
				layoutParams.width = this.context.getResources()
						.getDimensionPixelOffset(
								AppResourceIds.DimenIds.share_layout_land_width);
				layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				this.dialog.getWindow().setGravity(Gravity.RIGHT);
				this.dialog.show();
			} else {
				// Portrait window: full width, height wrapping the content, docked to the bottom.
				android.view.WindowManager.LayoutParams layoutParams = this.dialog
						.getWindow().getAttributes();
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				this.dialog.getWindow().setGravity(Gravity.BOTTOM);
				this.dialog.show();
			}
		}
	}

	/**
	 * Chooses one of four item lists by flag priority: loadingShare or previewMode first, then the
	 * non-compact branches, else the compact list. Example: after setShareContent, loadingShare is
	 * true, so items with codes 1, 0, 3, 4 (only if !enabled) and 2 are shown at single-row
	 * height. If no flag leads to a list (not compact, not skipping, moreChannels and
	 * simpleChannels both false), no list is set and the height is left unchanged.
	 */
	private void buildShareTypes() {
		boolean loggedIn = UserInfoManager.isLoggedIn();
		if (loadingShare || previewMode) {
			List<ShareItem> shareTypes = new ArrayList<ShareItem>();
			shareTypes.add(new ShareItem(
					"\u670b\u53cb\u5708", 1,
					ShareItem.wxGroupIcon));
			shareTypes.add(new ShareItem(
					"\u5fae\u4fe1", 0,
							ShareItem.wxIcon));
			shareTypes.add(new ShareItem(
					"QQ", 3,
					ShareItem.qqIcon));
			// Item 4 is added only while shareInfo.enabled is false; setShareContent sets it true
			// when the URL is empty but an image URL is present.
			if (!shareInfo.enabled) {
				shareTypes.add(new ShareItem(
						"QQ\u7a7a\u95f4", 4,
						ShareItem.qzoneIcon));
			}
			shareTypes.add(new ShareItem(
					"\u5fae\u535a", 2,
					ShareItem.weiboIcon));
			if (landscape) {
				shareListView.setShareTypes(shareTypes);
			} else {
				shareView.setShareTypes(shareTypes);
				setShareViewHeight(singleRowHeight);
			}
		} else {
			if (!compactMode
					&& !skipDefaultChannels) {
				if (moreChannels) {
					List<ShareItem> shareTypes = new ArrayList<ShareItem>();
					shareTypes.add(new ShareItem(
							"\u670b\u53cb\u5708", 1,
							ShareItem.wxGroupIcon));
					shareTypes.add(new ShareItem(
							"\u5fae\u4fe1", 0,
							ShareItem.wxIcon));
					shareTypes.add(new ShareItem(
							"QQ", 3,
							ShareItem.qqIcon));
					if (!shareInfo.enabled) {
						shareTypes.add(new ShareItem(
								"QQ\u7a7a\u95f4", 4,
								ShareItem.qzoneIcon));
					}
					shareTypes
							.add(new ShareItem(
									"\u5fae\u535a", 2,
									ShareItem.weiboIcon));
					// The copy item (code 7) needs a logged-in user, and in portrait its extra row
					// raises the height to fullRowHeight.
					if (loggedIn) {
						shareTypes.add(new ShareItem(
								"\u590d\u5236", 7,
								ShareItem.copyIcon));
					}
					if (landscape) {
						shareListView.setShareTypes(shareTypes);
					} else {
						shareView.setShareTypes(shareTypes);
						if (loggedIn) {
							setShareViewHeight(fullRowHeight);
						} else {
							setShareViewHeight(singleRowHeight);
						}
					}
				} else {
					// The simple list has no code 4 or 7 items, whatever the login state.
					if (simpleChannels) {
						List<ShareItem> shareTypes = new ArrayList<ShareItem>();
						shareTypes.add(new ShareItem(
								"\u670b\u53cb\u5708",
								1, ShareItem.wxGroupIcon));
						shareTypes.add(new ShareItem(
								"\u5fae\u4fe1", 0,
								ShareItem.wxIcon));
						shareTypes.add(new ShareItem(
								"QQ",
								3,
								ShareItem.qqIcon));
						shareTypes.add(new ShareItem(
								"\u5fae\u535a", 2,
								ShareItem.weiboIcon));
						if (landscape) {
							shareListView.setShareTypes(shareTypes);
						} else {
							shareView.setShareTypes(shareTypes);
							setShareViewHeight(singleRowHeight);
						}
					}
				}
			} else {
				// Reached when compactMode or skipDefaultChannels is true; the items match the
				// moreChannels list.
				List<ShareItem> shareTypes = new ArrayList<ShareItem>();
				shareTypes.add(new ShareItem(
						"\u670b\u53cb\u5708", 1,
						ShareItem.wxGroupIcon));
				shareTypes.add(new ShareItem(
						"\u5fae\u4fe1", 0,
						ShareItem.wxIcon));
				shareTypes.add(new ShareItem(
						"QQ", 3,
						ShareItem.qqIcon));
				if (!shareInfo.enabled) {
					shareTypes.add(new ShareItem(
							"QQ\u7a7a\u95f4", 4,
							ShareItem.qzoneIcon));
				}
				shareTypes.add(new ShareItem(
						"\u5fae\u535a", 2,
						ShareItem.weiboIcon));
				if (loggedIn) {
					shareTypes.add(new ShareItem(
							"\u590d\u5236", 7,
							ShareItem.copyIcon));
				}
				if (landscape) {
					shareListView.setShareTypes(shareTypes);
				} else {
					shareView.setShareTypes(shareTypes);
					if (loggedIn) {
						setShareViewHeight(fullRowHeight);
					} else {
						setShareViewHeight(singleRowHeight);
					}
				}
			}
		}
	}

	/**
	 * Only called from portrait branches, where createDialog has assigned shareView. Width wraps
	 * its content and the height is fixed to the given pixels.
	 */
	private void setShareViewHeight(int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		shareView.setLayoutParams(params);
	}

	public void setShareContent(String releaseId, String url, String title,
			String desc, String imageUrl, String page) {
		if (!TextUtils.isEmpty(url) && !url.contains("userid=")) {
			if (url.contains("?")) {
				url += "&userid=" + UserInfoManager.getUid() + "&ch_host=bwyj";
			} else {
				url += "?userid=" + UserInfoManager.getUid() + "&ch_host=bwyj";
			}
		}
		Logger.e("devlog", "shareUrl-" + url);
		shareInfo.releaseId = releaseId;
		shareInfo.url = url;
		shareInfo.title = title;
		shareInfo.desc = desc;
		shareInfo.imageUrl = imageUrl;
		shareInfo.page = page;
		// Empty page, title or desc fall back to fixed defaults so the share always has text.
		if (TextUtils.isEmpty(page)) {
			shareInfo.page = "h5";
		}
		if (TextUtils.isEmpty(title)) {
			shareInfo.title = "\u6765\u767e\u4e07\u8d62\u5bb6\uff0c\u7b54\u9898\u8d62\u73b0\u91d1\uff0c\u5206\u4eab\u94fe\u63a5\u8fd8\u53ef\u5f97\u5230\u590d\u6d3b\u5361\uff01";
		}
		if (TextUtils.isEmpty(desc)) {
			shareInfo.desc = "\u5df2\u901a\u77e5\u4f60\u7684\u82b1\u6912\u7c89\u4e1d\u6765\u56f4\u89c2";
		}
		// Only sets enabled to true; otherwise it keeps whatever value it already had.
		if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl)) {
			shareInfo.enabled = true;
		}

		// Resets imageOnly to false and sourceType to 6 on every call, so any custom setShareFlags
		// call must come after this method.
		setShareFlags(false, 6);

		shareHelper.setShareInfo(shareInfo);

		loadingShare = true;
	}

	public void setShareFlags(boolean imageOnly, int shareFlag) {
		this.imageOnly = imageOnly;
		shareInfo.sourceType = shareFlag;
	}

	/**
	 * Inflates the landscape or portrait layout and wires this object as the item listener.
	 * Touching outside cancels the dialog: Dialog calls onCancel, which finishes the host, and
	 * then onDismiss, which notifies the listener.
	 */
	private void createDialog(Context context) {
		if (landscape) {
			dialog = new Dialog(context,
					AppResourceIds.StyleIds.dialog_share_land);
			dialogView = LayoutInflater.from(context).inflate(
					AppResourceIds.LayoutIds.popup_menu_share_land, null);
			dialog.setContentView(dialogView);
			shareListView = (ShareListView) dialogView
					.findViewById(AppResourceIds.ViewIds.share_view_land);
			shareListView.setShareListener(this);
			titleView = (TextView) dialogView
					.findViewById(AppResourceIds.ViewIds.play_share_title);
		} else {
			dialog = new Dialog(context, AppResourceIds.StyleIds.dialog_share);
			dialogView = LayoutInflater.from(context).inflate(
					AppResourceIds.LayoutIds.popup_menu_share, null);
			dialog.setContentView(dialogView);
			shareView = (ShareView) dialogView.findViewById(AppResourceIds.ViewIds.share_view);
			shareView.setShareViewListener(this);
			titleView = (TextView) dialogView
					.findViewById(AppResourceIds.ViewIds.play_share_title);
		}
		// Consumes clicks on the title so they do not reach the dialog
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Sets the title text at once, before the dialog is shown.
		onShow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
	}

	/**
	 * Guards against titleView being null when called before createDialog.
	 */
	public void onShow() {
		if (titleView != null) {
			titleView.setText("\u5206\u4eab\u7ed9\u670b\u53cb\u83b7\u53d6\u590d\u6d3b\u5361");
		}
	}

	/**
	 * Only dismisses. onDismiss notifies the listener but does not finish the host, which is why
	 * the command callbacks close the panel through here.
	 */
	@Override
	public void onClick(View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Overrides are applied at share time, so they win over the defaults set in setShareContent.
	 * Example: with customTitle set, that title replaces the default one for every channel. After
	 * the share, onDismiss2 closes the panel and finishes the host.
	 */
	private void shareTo(ShareChannel channel) {
		if (!TextUtils.isEmpty(customTitle)) {
			shareInfo.title = customTitle;
		}
		if (!TextUtils.isEmpty(customContent)) {
			shareInfo.desc = customContent;
		}
		shareInfo.channel = channel;
		if (!TextUtils.isEmpty(encryptKey)) {
			shareInfo.url = ShareTextUtil.appendTrackingParams(encryptKey,
					shareInfo.getChannelName());
		}
		shareHelper.share(context, imageOnly, keepOpen);
		onDismiss2();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (listener != null) {
			listener.onDismiss2();
		}
	}

	/**
	 * dismiss() triggers onDismiss and so the listener, then the host is finished. Safe to call
	 * when the dialog is null or already hidden.
	 */
	public void onDismiss2() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		finishActivity();
	}

	/**
	 * The isFinishing check stops a second finish() when share and cancel paths both reach here.
	 */
	private void finishActivity() {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * code goes into shareMode (1 dialog, 2 SMS) for showMessage to read when the reply comes.
	 * Parameters travel in the query string: author only when non-empty, and title is sent as an
	 * empty string when content is empty. A second call while one is pending returns at once.
	 */
	private void fetchShareCommand(final int code, final String channel) {
		if (requestInProgress)
			return;

		requestInProgress = true;
		this.shareMode = code;
		try {
			String url = ((ServerHosts.MiscApiUrls) null).shareUrl;
			Map<String, String> params = new HashMap<String, String>();
			if (!TextUtils.isEmpty(shareInfo.author)) {
				params.put("author", shareInfo.author);
			}
			params.put("relateid", shareInfo.releaseId);
			params.put("type", shareInfo.getSourceName());
			params.put("towhere", channel);
			if (!TextUtils.isEmpty(shareInfo.content)) {
				params.put("title", shareInfo.content);
			} else {
				params.put("title", "");
			}
			url = NetworkUtils.appendParams(url, params);

			// A POST with a null JSON body, so the server sees only the query parameters and
			// headers.
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, 
                     (JSONObject) null, new Response.Listener<JSONObject>() {

				@Override
                public void onResponse(JSONObject response) {
					// A null response leaves resp null, which parseShareCommand reports as a
					// failure toast.
					ShareContentBean resp = null;
					if (response != null) {
						resp = EncryptBean.parseJson(response, ShareContentBean.class);
					}
					parseShareCommand(resp);
				}
				
				// Each branch clears requestInProgress before checking whether the host is
				// finishing, so the flag is freed even when the reply is dropped.
				void parseShareCommand(ShareContentBean resp) {
					if (resp != null) {
						requestInProgress = false;
						if (context != null && context instanceof Activity 
								&& ((Activity) context).isFinishing()) {
							return;
						}

						if (resp.errno == 0) {// 成功
							Logger.debug("devlog-share", "command-success, errno:"+ 
									resp.errno + " bean:" + resp);
							String encryptText = resp.shareText;
							// A successful reply with empty shareText shows nothing and raises no
							// toast.
							if (!TextUtils.isEmpty(encryptText)) {
								showMessage(ShareTextUtil.buildShareText(
										encryptText, shareInfo));
							}
						} else {
							requestInProgress = false;
							if (context != null && context instanceof Activity 
									&& ((Activity) context).isFinishing()) {
								return;
							}

							showCommandError();
						}
					} else {
						requestInProgress = false;
						if (context != null && context instanceof Activity 
								&& ((Activity) context).isFinishing()) {
							return;
						}

						showCommandError();
					}
				}
			}, new Response.ErrorListener() {

				@Override
                public void onErrorResponse(VolleyError error) {
                	requestInProgress = false;
        			if (context != null && context instanceof Activity 
        					&& ((Activity) context).isFinishing()) {
						return;
					}

        			showCommandError();
                }
			}) {
				@Override 
				public Map<String, String> getHeaders() throws AuthFailureError {
					return NetworkUtils.getRequestHeaders();
				};
			};
			// Caching is off so each tap fetches a new command; the tag lets the queue cancel
			// requests by this object.
			request.setShouldCache(false);
			request.setTag(this);
			VolleyHttpClient.getInstance().addToQueue(request);
		} catch (Exception ex) {

		}
	}

	private void showCommandError() {
		Context ctx = context;
		if (ctx != null) {
			ToastUtils.showToast(ctx, "\u83b7\u53d6\u6912\u53e3\u4ee4\u5931\u8d25");
		}
	}

	/**
	 * shareMode 1 shows the text in a CommandDialog, 2 opens an SMS with an empty recipient, and
	 * any other value does nothing.
	 */
	private void showMessage(String text) {
		if (shareMode == 1) {
			Context ctx = context;
			if (ctx != null) {
				CommandDialog com = CommandDialog.create(ctx, text);
				// An exception thrown by show is swallowed, so a failed display cannot crash the
				// reply callback.
				try {
					com.show();
				} catch (Exception ex) {
				}
			}
		} else if (shareMode == 2) {
			ClientUtils.sendSms("", text);
		}

	}

	/**
	 * Each channel callback logs a click event and then shares. The event label and the channel
	 * are paired by hand here, not derived from each other.
	 */
	@Override
	public void onWeixinClick() {
		StatHelper.onEvent("sharebutton_click" , "moments");
		shareTo(ShareChannel.WEIXIN_CIRCLE);
	}

	@Override
	public void onWeixinCircleClick() {
		StatHelper.onEvent("sharebutton_click" , "wechat");
		shareTo(ShareChannel.WEIXIN);
	}

	@Override
	public void onQqClick() {
		StatHelper.onEvent("sharebutton_click" , "weibo");
		shareTo(ShareChannel.WEIBO);
	}

	@Override
	public void onQzoneClick() {
		StatHelper.onEvent("sharebutton_click" , "qq");
		shareTo(ShareChannel.QQ);
	}

	@Override
	public void onWeiboClick() {
		StatHelper.onEvent("sharebutton_click" , "qzone");
		shareTo(ShareChannel.QZONE);
	}

	@Override
	public void onCopyLinkClick() {
		onDismiss2();
	}

	@Override
	public void onRefreshClick() {
		fetchShareCommand(1, "cipher");
		// Only the panel closes: the reply is shown on the host, and a finishing host drops it.
		onClick(null);
	}

	@Override
	public void onCloseClick() {
		fetchShareCommand(2, "sms");
		onClick(null);
	}

	@Override
	public void onMoreClick() {
		if (context != null && context instanceof Activity) {
		}
	}

	@Override
	public void onSaveClick() {
		shareHelper.shareToMoments(context);
		onDismiss2();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finishActivity();
	}

	/**
	 * Shares at once without building a dialog, using its own controller and info so no state of
	 * any instance is touched. The channel string is matched case-insensitively; null or unknown
	 * values fall back to WEIBO, e.g. "WeChat" maps to WEIXIN. Defaults match setShareContent, but
	 * no userid is added, sourceType is 6, and imageOnly and keepOpen are false.
	 */
	public static void shareDirect(Context context, String releaseId,
                                   String url, String title, String desc, String imageUrl,
                                   String channel, String page) {
        ShareChannel channelId = ShareChannel.WEIBO;
        if ("qq".equalsIgnoreCase(channel)) {
            channelId = ShareChannel.QQ;
        } else if ("qzone".equalsIgnoreCase(channel)) {
            channelId = ShareChannel.QZONE;
        } else if ("wechat".equalsIgnoreCase(channel)) {
            channelId = ShareChannel.WEIXIN;
        } else if ("moment".equalsIgnoreCase(channel)) {
            channelId = ShareChannel.WEIXIN_CIRCLE;
        } else if ("sina".equalsIgnoreCase(channel)) {
            channelId = ShareChannel.WEIBO;
        }

        ShareController helper = new ShareController();
        ShareInfo info = new ShareInfo();
        info.releaseId = releaseId;
        info.url = url;
        info.title = title;
        info.desc = desc;
        info.imageUrl = imageUrl;
        info.sourceType = 6;
        info.channel = channelId;
        info.page = page;
        if (TextUtils.isEmpty(page)) {
            info.page = "h5";
        }
        if (TextUtils.isEmpty(title)) {
            info.title = "\u6765\u767e\u4e07\u8d62\u5bb6\uff0c\u7b54\u9898\u8d62\u73b0\u91d1\uff0c\u5206\u4eab\u94fe\u63a5\u8fd8\u53ef\u5f97\u5230\u590d\u6d3b\u5361\uff01";
        }
        if (TextUtils.isEmpty(desc)) {
            info.desc = "\u5df2\u901a\u77e5\u4f60\u7684\u82b1\u6912\u7c89\u4e1d\u6765\u56f4\u89c2";
        }
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl)) {
            info.enabled = true;
        }

        helper.setShareInfo(info);
        helper.share(context, false, false);
    }

	/**
	 * onShow is called before the dialog is shown; onDismiss2 is called after each dismissal of
	 * the dialog.
	 */
	public interface ShareDialogListener {
		void onShow();

		void onDismiss2();
	}

}
