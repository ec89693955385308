/*
 * Runs one share request taken from the launching intent and reports its outcome to the listener
 * held in ServiceHolder.share. handleIntent reads the ShareInfo and picks a route: Weibo-story
 * pre-checks, preloading or decoding an image into a bitmap, or a direct share through
 * shareContent. ShareManager reports back through this activity's ShareCallback methods, and Weibo
 * results arrive via onNewIntent and the WbShareCallback methods. Each outcome is forwarded to the
 * listener and then closes the activity through finishIfIdle. The finished flag makes sure that
 * path calls finish only once, even when a WEIXIN route has already finished the activity.
 */
package com.qihoo.usershare.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallavel.lib.asocial.util.ImageUtils;
import com.rallavel.lib.asocial.util.ShareFileUtil;
import com.rallavel.lib.asocial.holder.ServiceHolder;
import com.rallavel.lib.asocial.share.ShareCallback;
import com.rallavel.lib.asocial.share.ShareManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.usershare.util.BitmapUtil;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 执行分享并回调分享结果
 */
public class ShareFunctionActivity extends BaseFragmentActivity implements ShareCallback, WeakMessageHandler.MessageListener, WbShareCallback {
	
	/**
	 * Loading overlay from the layout. Message 501 hides it and message 502 shows it again.
	 */
	private View loadingView;
	
	/**
	 * Delivers the 101, 501 and 502 messages back to onMessage, with this activity as the
	 * listener.
	 */
	private WeakMessageHandler handler = new WeakMessageHandler(this);
	private boolean paused = false;
	/**
	 * Read from the "share_info_extra" extra. Its imageUrl may be replaced with a cached file path
	 * before shareContent runs.
	 */
	private ShareInfo shareInfo;
	/**
	 * Set by finish() and cleared in onCreate and onNewIntent. finishIfIdle reads it so that later
	 * result callbacks don't call finish a second time.
	 */
	private volatile boolean finished;
	
	/**
	 * May be null. Every outcome callback checks it before forwarding.
	 */
	private ShareCallback shareListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.LayoutIds.black_bg_loading_view_bingbing);
		loadingView = findViewById(AppResourceIds.ViewIds.share_loading);
		final TextView tvLoadingMsg = (TextView) findViewById(AppResourceIds.ViewIds.black_loading_text);
		tvLoadingMsg.setTextColor(Color.WHITE);
		tvLoadingMsg.setText("准备分享...");
		paused = false;
		finished = false;
		shareListener = ServiceHolder.share;
		handleIntent(getIntent());
	}

	@Override
	protected void onStop() {
		super.onStop();
		paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		paused = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finished = false;
		if (intent != null) {
			// Hands the new intent to ShareManager with this activity as the WbShareCallback, so
			// the onWbShare methods below can be called.
			ShareManager.getInstance2(this).handleWeiboResult(intent, this);
		}
	}

	private void handleIntent(Intent intent) {
		try {
			if (intent != null) {
				// Only above API 21. The activity finishes when the referrer is neither empty nor
				// this app's own package. An empty referrer passes, and a null one also finishes.
				if (Build.VERSION.SDK_INT > 21) {
					String referrer = getReferrerPackage();
					if (!"".equalsIgnoreCase(referrer) && !getPackageName().equalsIgnoreCase(referrer)) {
						finish();
						return;
					}
				}
				// If the extra is missing, shareInfo stays null and no share is started.
				shareInfo = intent.getParcelableExtra("share_info_extra");
				if (shareInfo != null) {
					final String imageUrl = shareInfo.imageUrl;
					if(shareInfo.channel == ShareManager.ShareChannel.WEIBO_STORY){
						
						// Hides the loading overlay before the checks below, so any error toast is
						// not covered by it.
						handler.sendEmptyMessage(501);
						
						if(!WbSdk.isWbInstall(this)){
							ToastUtils.showToast(this, "快快安装一个微博客户端吧！");
							if(shareListener != null){
								shareListener.onError("快快安装一个微博客户端吧！","快快安装一个微博客户端吧！");
							}
							finishIfIdle();
							return;
						}
						
						if(!WbSdk.supportMultiImage(this)){
							ToastUtils.showToast(this, "升级至新版微博才能完成分享哦！");
							if(shareListener != null){
								shareListener.onError("升级至新版微博才能完成分享哦！","升级至新版微博才能完成分享哦！");
							}
							finishIfIdle();
							return;
						}
						
						if(shareInfo.videoParam==null){
							ToastUtils.showToast(this, "参数错误,暂时无法分享到微博故事");
							if(shareListener != null){
								shareListener.onError("参数错误,暂时无法分享到微博故事","参数错误,暂时无法分享到微博故事");
							}
							finishIfIdle();
							return;
						}
						shareContent();
					}else if (shareInfo.channel != ShareManager.ShareChannel.WEIBO && (shareInfo.sourceType == 2 || shareInfo.sourceType == 9) && !TextUtils.isEmpty(imageUrl)
							&& !imageUrl.contains("img.cdn.example")) {
						// Reached for channels other than WEIBO when sourceType is 2 or 9 and
						// imageUrl is non-empty and does not contain the listed host string.
						shareImageOrPath(imageUrl);
					} else if (shareInfo.channel != ShareManager.ShareChannel.QQ
							&& shareInfo.channel != ShareManager.ShareChannel.QZONE && ImageUtils.isRemoteUrl(shareInfo.imageUrl) ) {
						// QQ and QZONE never take this route. With a remote imageUrl they fall
						// through to shareContent, which passes the URL unchanged.
						shareRemoteImage(imageUrl);
					} else {
						shareContent();
					}
					
				}
			}
		} catch (Exception e) {
			// Any exception during dispatch goes through onError, which notifies the listener and
			// finishes the activity.
			onError(String.valueOf(e.getMessage()), String.valueOf(e));
		}
	}

	/**
	 * Reads the private mReferrer field of android.app.Activity by reflection. On any failure it
	 * returns "", which passes the referrer check in handleIntent. If the field itself holds null,
	 * null is returned.
	 */
	private String getReferrerPackage() {
		String refer = "";
		try {
			Class t = Class.forName("android.app.Activity");
			Field field = t.getDeclaredField("mReferrer");
			field.setAccessible(true);
			refer = (String) field.get(this);
			Logger.info("dbg-refer", "get refer -----------re:" + refer);
		} catch (Exception e) {
			Logger.warn("dbg-refer", "get refer error.", e);
		}
		return refer;
	}

	/**
	 * WEIXIN with an emoji image sends the file's bytes through shareEmoji. Every other case calls
	 * share, with videoParam's videoUrl or "" when videoParam is null. For WEIXIN and
	 * WEIXIN_CIRCLE the activity finishes right after the hand-off; any later onComplete only
	 * notifies the listener, because finished is already true.
	 */
	private void shareContent() {
		if (ImageUtils.isEmojiImage(shareInfo.imageUrl) && ShareManager.ShareChannel.WEIXIN == shareInfo.channel) {
			ShareManager.getInstance2(this).shareEmoji(shareInfo.url, shareInfo.title, shareInfo.desc,
					ShareFileUtil.readBytes(shareInfo.imageUrl));
		} else {
			String video_url = "";
			if(shareInfo.videoParam != null){
				video_url = shareInfo.videoParam.videoUrl;
			}
			ShareManager.getInstance2(this).share(shareInfo.url, shareInfo.title, shareInfo.desc, shareInfo.imageUrl,
					shareInfo.channel, this, shareInfo.enabled, video_url);
		}
		if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN
				|| shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
			finish();
		}
	}

	/**
	 * An "http" prefix loads the image asynchronously. A local file is decoded in place. Anything
	 * else, or a failed decode, falls back to shareContent with imageUrl unchanged.
	 */
	private void shareImageOrPath(String url) {
		if (url.startsWith("http")) {
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load shares with the original imageUrl. The call runs via
					// runOnUiThread because the other loader callbacks in this method do the same.
					ShareFunctionActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							shareContent();
						}
					});
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null && !loadedImage.isRecycled()) {
						if (shareInfo.channel == ShareManager.ShareChannel.QQ
								|| shareInfo.channel == ShareManager.ShareChannel.QZONE) {
							// For QQ and QZONE, a watermarked copy is saved under a timestamped
							// cache name, and shareContent then shares that path. If saving fails,
							// the remote URL is kept.
							String bitName = ShareFileUtil.getCacheDirectory(AppContextHolder.getContext()) + File.separator + "video_cover_" + System.currentTimeMillis() + ".jpg";
							boolean isSave = BitmapUtil.saveWithWatermark(loadedImage, bitName);
							if (isSave) {
								shareInfo.imageUrl = bitName;
							}
							ShareFunctionActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									shareContent();
								}
							});
						} else {
							// Limits the width to 750 and keeps the aspect ratio. For example,
							// 1080x1920 becomes 750 x (int)(1920*750/1080) = 750x1333.
							if(loadedImage.getWidth() > 750) {
								loadedImage = Bitmap.createScaledBitmap(loadedImage, 750, (int)(loadedImage.getHeight() * 750f / loadedImage.getWidth()), true);
							}
							// Only the bitmap routes for non-QQ channels add the play watermark.
							// The QQ route watermarks the saved file instead.
							loadedImage = BitmapUtil.addPlayWatermark(loadedImage);
							try {
								// Any Throwable from the share call is reported through onError.
								ShareManager.getInstance2(ShareFunctionActivity.this).shareBitmap(shareInfo.url,
										shareInfo.title, shareInfo.desc, loadedImage, shareInfo.channel, ShareFunctionActivity.this,
										shareInfo.enabled);
							} catch (Throwable e) {
								onError(String.valueOf(e.getMessage()), String.valueOf(e));
							}
							if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN
									|| shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
								// After handing off the bitmap, WEIXIN and WEIXIN_CIRCLE finish
								// without waiting for a result, as shareContent does.
								ShareFunctionActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								});

							}

						}
					} else {
						ShareFunctionActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								shareContent();
							}
						});
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

		} else {
			if (ImageUtils.isLocalFile(url)) {
				// A null result, meaning the file could not be decoded, falls back to shareContent
				// with the original path.
				Bitmap bitmap = BitmapUtil.decodeSampledBitmap(url);
				if (bitmap != null) {
					if (shareInfo.channel == ShareManager.ShareChannel.QQ
							|| shareInfo.channel == ShareManager.ShareChannel.QZONE) {
						String bitName = ShareFileUtil.getCacheDirectory(AppContextHolder.getContext()) + File.separator + "video_cover_" + System.currentTimeMillis() + ".jpg";
						boolean isSave = BitmapUtil.saveBitmap(bitmap, bitName);
						if (isSave) {
							shareInfo.imageUrl = bitName;
						}
						// Recycled here because the QQ/QZONE route shares the saved file, not this
						// bitmap.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						shareContent();
					} else {
						try {
							ShareManager.getInstance2(this).shareBitmap(shareInfo.url, shareInfo.title, shareInfo.desc, bitmap,
									shareInfo.channel, this, shareInfo.enabled);
						} catch (Throwable e) {
							onError(String.valueOf(e.getMessage()), String.valueOf(e));
						}
					}
					if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN
							|| shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
						finish();
					}
				} else {
					shareContent();
				}
			} else {
				shareContent();
			}
		}
	}

	/**
	 * Used for channels other than QQ and QZONE with a remote image. It applies the same 750-pixel
	 * width limit as shareImageOrPath but no watermark. A failed or empty load falls back to
	 * shareContent.
	 */
	private void shareRemoteImage(String url){
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				shareContent();
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null && !loadedImage.isRecycled()) {
					if(loadedImage.getWidth() > 750) {
						loadedImage = Bitmap.createScaledBitmap(loadedImage, 750, (int)(loadedImage.getHeight() * 750f / loadedImage.getWidth()), true);
					}
					try {
						ShareManager.getInstance2(ShareFunctionActivity.this).shareBitmap(shareInfo.url,
								shareInfo.title, shareInfo.desc, loadedImage, shareInfo.channel, ShareFunctionActivity.this,
								shareInfo.enabled);
					} catch (Throwable e) {
						onError(String.valueOf(e.getMessage()), String.valueOf(e));
					}
					if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN
							|| shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
						finish();
					}
				} else {
					shareContent();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.warn("trace1030", "onDestroy");
		// Clears the activity that ShareManager holds, so it does not outlive this screen.
		ShareManager.clearActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("dbg-app", "share-activityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:"
				+ data);
		// Request codes 10103 and 10104 go to ShareManager. For 765, a resultCode of 0
		// (RESULT_CANCELED) sends message 101 after 500 ms, which finishes the activity if nothing
		// else has.
		if (requestCode == 10103 || requestCode == 10104) {
			ShareManager.getInstance2(this).onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 765) {
			if (resultCode == 0) {
				handler.sendEmptyMessageDelayed(101, 500);
			}
		}
	}

	/**
	 * The three Weibo callbacks only log and forward to the matching ShareManager handler.
	 */
	@Override
	public void onWbShareSuccess() {
		Logger.debug("dbg-share", "=WbShareCallback#onWbShareSuccess=");
		ShareManager.getInstance2(this).onWeiboSuccess();
	}

	@Override
	public void onWbShareFail() {
		Logger.debug("dbg-share", "=WbShareCallback#onWbShareFail=");
		ShareManager.getInstance2(this).onWeiboFailure();
	}

	@Override
	public void onWbShareCancel() {
		Logger.debug("dbg-share", "=WbShareCallback#onWbShareCancel=");
		ShareManager.getInstance2(this).onWeiboCancel();
	}

	@Override
	public void onComplete(Object data, ShareManager.ShareChannel channel) {
		Logger.debug("dbg-app", "share-onSuccess, channel:" + channel);
		if(shareListener != null){
			shareListener.onComplete(data, channel);
		}
		finishIfIdle();
	}

	@Override
	public void onError(String errMessage, String detail) {
		if(shareListener != null){
			shareListener.onError(errMessage, detail);
		}
		finishIfIdle();
	}

	@Override
	public void onCancel() {
		Logger.debug("dbg-app", "share-onCancel, cancel share");
		if(shareListener != null){
			shareListener.onCancel();
		}
		finishIfIdle();
	}

	/**
	 * Synchronized together with the finished check, so results arriving at nearly the same time
	 * call finish at most once through this path.
	 */
	private synchronized void finishIfIdle() {
		if (!finished) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Set before super.finish() so that any finishIfIdle running afterwards sees the activity
		// as finished.
		finished = true;
		super.finish();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 101:
			finishIfIdle();
			break;
		case 501:
			loadingView.setVisibility(View.GONE);
			break;
		case 502:
			loadingView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
