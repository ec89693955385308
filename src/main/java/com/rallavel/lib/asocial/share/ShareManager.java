/*
 * Sends share content to WeChat, Weibo, QQ and Qzone through their SDKs and reports the outcome
 * through ShareCallback. Callers get the singleton with getInstance2, which must run first because
 * it sets the static activity context and the application context that every other method uses.
 * share routes by channel: QQ and Qzone get a parameter Bundle from buildParams, Weibo story takes
 * a video path, and the other channels resolve the image to a Bitmap (downloaded, decoded or null)
 * before shareBitmap dispatches it. Weibo and QQ results arrive later, so the latest handler,
 * listener and callback are kept in fields for handleWeiboResult, the onWeibo methods and
 * onActivityResult.
 */
package com.rallavel.lib.asocial.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallavel.lib.asocial.R2;
import com.rallavel.lib.asocial.util.BitmapLoader;
import com.rallavel.lib.asocial.util.UrlLoader;
import com.rallavel.lib.asocial.util.ImageUtils;
import com.rallavel.lib.asocial.holder.ServiceHolder;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.StoryMessage;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class ShareManager {
    /**
     * Single shared instance, created lazily by getInstance2.
     */
    private static ShareManager instance = null;
    /**
     * Static, so each getInstance2 call replaces the context used by all shares; Weibo and QQ code
     * casts it to Activity, and clearActivity sets it to null.
     */
    private static Context activityContext;
    /**
     * Application context from the latest getInstance2 call, used for strings, resources and the
     * SDK objects that need no Activity.
     */
    private Context appContext;

    public static enum ShareChannel {
        WEIXIN("weixin"), WEIXIN_CIRCLE("circle"), WEIBO("weibo"), QQ("qq"), QZONE("qqzone"), WEIBO_STORY("weibo_story"), HJ("hj");

        /**
         * Lowercase key returned by getChannel; getInstance does not accept it.
         */
        private String channel;

        ShareChannel(String channel) {
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Matches the enum constant name, not the channel string: "QZONE" gives QZONE while
         * "qqzone" gives null, as do null, empty and unknown keys.
         */
        public static ShareChannel getInstance(String key) {
            ShareChannel channel = null;
            if (!TextUtils.isEmpty(key)) {
                if (key.equals(WEIXIN_CIRCLE.name())) {
                    channel = WEIXIN_CIRCLE;
                } else if (key.equals(WEIXIN.name())) {
                    channel = WEIXIN;
                } else if (key.equals(WEIBO.name())) {
                    channel = WEIBO;
                } else if (key.equals(QQ.name())) {
                    channel = QQ;
                } else if (key.equals(QZONE.name())) {
                    channel = QZONE;
                } else if (key.equals(WEIBO_STORY.name())) {
                    channel = WEIBO_STORY;
                } else if (key.equals(HJ.name())) {
                    channel = HJ;
                }
            }
            return channel;
        }
    }

    /**
     * Handler from the latest shareWeibo or shareWeiboStory, kept so handleWeiboResult can pass
     * the result intent to it.
     */
    private WbShareHandler weiboHandler = null;
    /**
     * Callback of the latest Weibo share, used by the onWeibo methods; QQ callbacks are held by
     * qqListener instead.
     */
    private ShareCallback callback = null;
    /**
     * Channel reported by onWeiboSuccess, set to WEIBO or WEIBO_STORY by whichever Weibo share ran
     * last.
     */
    private ShareChannel weiboChannel = ShareChannel.WEIBO;
    /**
     * Tencent instance and listener from the latest QQ or Qzone share; onActivityResult needs both
     * and does nothing while tencent is null.
     */
    private Tencent tencent = null;
    private TencentListener qqListener = null;

    private ShareManager() {
    }

    /**
     * Double-checked creation of the singleton; the context fields are overwritten on every call,
     * so the latest caller's context is used by all later shares.
     */
    public static ShareManager getInstance2(Context context) {
        if (null == instance) {
            synchronized (ShareManager.class) {
                if (null == instance) {
                    instance = new ShareManager();
                }
            }
        }
        ShareManager.activityContext = context;
        instance.appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Image-based channels resolve imagePath first, sometimes asynchronously, so the callback can
     * fire after this method returns. videoUrl is read only for WEIBO_STORY.
     */
    public void share(final String url, final String title, final String text, final String imagePath, ShareChannel shareChannel, final ShareCallback shareCallback, final boolean asImage, final String videoUrl) {
        if (shareChannel == ShareChannel.QQ) {
            // A remote image for an image-only QQ share is fetched first; if the loader yields a
            // local file that path is used, otherwise the original URL is passed on.
            if (asImage && TextUtils.isEmpty(url) && ImageUtils.isRemoteUrl(imagePath)) {
                UrlLoader.getInstance().load(imagePath, new UrlLoader.UrlCallback() {
                    @Override
                    public void onUrlLoaded(String path) {
                        String shareImagePath = ImageUtils.isLocalFile(path) ? path : imagePath;
                        shareToQq(url, title, text, shareImagePath, shareCallback, asImage);
                    }
                });
            } else {
                shareToQq(url, title, text, imagePath, shareCallback, asImage);
            }
        } else if (shareChannel == ShareChannel.QZONE) {
            // Qzone takes imagePath as is, since buildParams accepts both remote URLs and local
            // files for it.
            shareToQzone(url, title, text, imagePath, shareCallback, asImage);
        } else if (shareChannel == ShareChannel.WEIBO_STORY) {
            shareWeiboStory(videoUrl, shareCallback);
        } else {
            // WeChat and Weibo need a Bitmap: null when there is no image path, downloaded for a
            // URL, decoded for a local file.
            if (TextUtils.isEmpty(imagePath)) {
                shareBitmap(url, title, text, null, shareChannel, shareCallback, asImage);
            } else {
                if (ImageUtils.isRemoteUrl(imagePath)) {
                    BitmapLoader.getInstance().load(imagePath, new BitmapLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            shareBitmap(url, title, text, bitmap, shareChannel, shareCallback, asImage);
                        }
                    });
                } else if (ImageUtils.isLocalFile(imagePath)) {
                    shareBitmap(url, title, text, ImageUtils.decodeFile(imagePath), shareChannel, shareCallback, asImage);
                } else {
                    // A path that is neither remote nor a local file ends the share with error 603
                    // and the path in the message.
                    String errorStr = appContext.getString(R2.string.send_img_file_not_exist);
                    if (shareCallback != null) {
                        shareCallback.onError("603", errorStr + " path = " + imagePath);
                    }
                }
            }
        }
    }

    /**
     * Dispatches an already resolved Bitmap; null is allowed and means a text or link share.
     * Channels with no branch here, such as HJ and WEIBO_STORY, return without any callback.
     */
    public void shareBitmap(String url, String title, String text, Bitmap bitmap, ShareChannel shareChannel, ShareCallback shareCallback, boolean asImage) {
        if (shareChannel == ShareChannel.WEIXIN) {
            // WeChat reports errors to ServiceHolder.share; shareCallback is not passed on.
            shareToWeixin(url, title, text, bitmap, false, asImage);
        } else if (shareChannel == ShareChannel.WEIXIN_CIRCLE) {
            shareToWeixin(url, title, text, bitmap, true, asImage);
        } else if (shareChannel == ShareChannel.WEIBO) {
            // Weibo casts the context to Activity, so any other context, or one cleared by
            // clearActivity, ends with error 601 instead.
            if (activityContext != null && activityContext instanceof Activity) {
                shareWeibo(url, title, text, bitmap, shareCallback);
            } else if (shareCallback != null) {
                shareCallback.onError("601", appContext.getString(R2.string.share_wb_context_must_be_activity));
            }
        } else if (shareChannel == ShareChannel.QQ || shareChannel == ShareChannel.QZONE) {
            // QQ 和 QQ 空间不支持直接分享 Bitmap
            if (shareCallback != null) {
                // share never routes QQ or Qzone here, so this fires only for direct callers of
                // shareBitmap.
                shareCallback.onError("602", appContext.getString(R2.string.share_qq_qzone_bitmap_deny));
            }
        }
    }

    private void shareToWeixin(String url, String title, String text, Bitmap bitmap, boolean isCircle, boolean asImage) {
        // A new API object is created and registered on every share.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        ShareCallback shareCallback = ServiceHolder.share;
        // Without the WeChat app, error 401 goes to ServiceHolder.share and nothing is sent.
        if (!iwxapi.isWXAppInstalled()) {
            if (shareCallback != null) {
                shareCallback.onError("401", appContext.getString(R2.string.share_wx_app_not_installed));
            }
            return;
        }

        WXMediaMessage wxMediaMessage = new WXMediaMessage();

        // No URL and no image sends plain text; an image with a URL and asImage false sends a web
        // page with the image as thumbnail, an image otherwise sends the image itself; a URL alone
        // sends a web page with the app logo as thumbnail. Example: url set, bitmap set, asImage
        // true sends only the image and drops the URL.
        boolean hasUrl = !TextUtils.isEmpty(url);
        boolean hasImage = bitmap != null;

        if (!hasUrl && !hasImage) { // 只分享文本
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;
            wxMediaMessage.mediaObject = textObject;
            wxMediaMessage.description = text;
        } else if (hasImage) { // 带图片分享
            if (hasUrl && !asImage) {
                wxMediaMessage.mediaObject = getWXWebpageObject(url, title, text, wxMediaMessage, isCircle);
                wxMediaMessage.thumbData = ImageUtils.compressThumb(bitmap, 32);
            } else {
                WXImageObject wxImageObject = new WXImageObject(bitmap);
                wxMediaMessage.mediaObject = wxImageObject;
                wxMediaMessage.thumbData = ImageUtils.compressThumb(bitmap, 32);
            }
        } else { // 只分享链接，使用默认图标作为缩略图
            wxMediaMessage.mediaObject = getWXWebpageObject(url, title, text, wxMediaMessage, isCircle);
            Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), R2.drawable.ic_logo);
            wxMediaMessage.thumbData = ImageUtils.compressThumb(bmp, 32);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // isCircle selects the timeline scene, otherwise a chat session.
        req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /**
     * Sends the bytes as a WeChat emoji, always to a chat session, with the app logo as thumbnail;
     * url is not read and errors go to ServiceHolder.share.
     */
    public void shareEmoji(String url, String title, String text, byte[] bytes) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        ShareCallback shareCallback = ServiceHolder.share;
        if (!iwxapi.isWXAppInstalled()) {
            if (shareCallback != null) {
                shareCallback.onError("401", appContext.getString(R2.string.share_wx_app_not_installed));
            }
            return;
        }

        // 初始化一个WXEmojiObject对象
        WXEmojiObject emoji = new WXEmojiObject();
        emoji.setEmojiData(bytes);

        // 用WXEmojiObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(emoji);
        msg.title = title;
        msg.description = text;

        Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), R2.drawable.ic_logo);
        msg.thumbData = ImageUtils.compressThumb(bmp, 32);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        iwxapi.sendReq(req);
    }

    /**
     * Besides returning the page object, writes the title and description onto the passed message.
     */
    private WXWebpageObject getWXWebpageObject(String url, String title, String text, WXMediaMessage wxMediaMessage, boolean isCircle) {
        WXWebpageObject wxWebPageObject = new WXWebpageObject();
        wxWebPageObject.webpageUrl = url;

        // 朋友圈没有标题时用描述代替
        if (isCircle && TextUtils.isEmpty(title)) {
            title = text;
        }

        String wxTitle = title;
        if (!TextUtils.isEmpty(wxTitle)) {
            // Title is cut to its first 512 characters and the description below to 1024; a
            // 600-character title keeps characters 0 to 511. Null or empty values pass through
            // unchanged.
            if (wxTitle.length() > 512) {
                wxTitle = wxTitle.substring(0, 512);
            }
        }
        wxMediaMessage.title = wxTitle;

        String wxText = text;
        if (!TextUtils.isEmpty(wxText)) {
            if (wxText.length() > 1024) {
                wxText = wxText.substring(0, 1024);
            }
        }

        wxMediaMessage.description = wxText;
        return wxWebPageObject;
    }

    /**
     * Stores the callback and WEIBO channel first, because the outcome arrives later through
     * handleWeiboResult and the onWeibo methods. The context is cast to Activity without a check,
     * so callers must ensure it, as shareBitmap does.
     */
    public void shareWeibo(String url, String title, String text, Bitmap bitmap, ShareCallback shareCallback) {
        this.callback = shareCallback;
        this.weiboChannel = ShareChannel.WEIBO;

        AuthInfo authInfo = new AuthInfo(activityContext, "YOUR_WEIBO_APP_KEY", "http://www.sample-app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // SDK setup and a new handler happen before the install check, so weiboHandler is replaced
        // even when the app is missing.
        WbSdk.install(activityContext, authInfo);

        weiboHandler = new WbShareHandler((Activity) activityContext);
        weiboHandler.registerApp();

        if (!WbSdk.isWbInstall(activityContext)) {
            if (callback != null) {
                callback.onError("501", appContext.getString(R2.string.share_wb_app_not_installed));
            }
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        // Post text is the title when present, otherwise the text.
        textObject.text = TextUtils.isEmpty(title) ? text : title;
        weiboMessage.textObject = textObject;

        // A URL becomes a web page attachment with empty title and description, a timestamp-based
        // identifier and the app logo as thumbnail.
        if (!TextUtils.isEmpty(url)) {
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = "wb_" + String.valueOf(System.currentTimeMillis());
            webpageObject.title = "";
            webpageObject.description = "";
            Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), R2.drawable.ic_logo);
            webpageObject.thumbData = ImageUtils.compressThumb(bmp, 32);

            webpageObject.actionUrl = url;

            weiboMessage.mediaObject = webpageObject;
        }

        // 设置图片
        if (bitmap != null) {
            // Attached only when an image was resolved; a link and an image can both be present.
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }

        // SDK exceptions become error 503 instead of propagating.
        try {
            weiboHandler.shareMessage(weiboMessage, false);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("503", "分享微博失败");
            }
        }
    }

    /**
     * Hands the result intent to the handler of the latest Weibo share; ignored if no Weibo share
     * has run.
     */
    public void handleWeiboResult(Intent data, WbShareCallback wbShareCallback) {
        if (weiboHandler != null) {
            weiboHandler.doResultIntent(data, wbShareCallback);
        }
    }

    /**
     * Tagged with whichever Weibo channel shared last, WEIBO or WEIBO_STORY.
     */
    public void onWeiboSuccess() {
        if (callback != null) {
            callback.onComplete("微博发送成功", weiboChannel);
        }
    }

    /**
     * Failure is reported as code 403 with a fixed message.
     */
    public void onWeiboFailure() {
        if (callback != null) {
            callback.onError("403", "微博发送失败");
        }
    }

    public void onWeiboCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Like shareWeibo, stores the callback and channel for the later result and casts the context
     * to Activity unchecked.
     */
    public void shareWeiboStory(String videoUrl, ShareCallback shareCallback) {
        this.callback = shareCallback;
        this.weiboChannel = ShareChannel.WEIBO_STORY;

        AuthInfo authInfo = new AuthInfo(activityContext, "YOUR_WEIBO_APP_KEY", "http://www.sample-app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(activityContext, authInfo);

        weiboHandler = new WbShareHandler((Activity) activityContext);
        weiboHandler.registerApp();

        if (!WbSdk.isWbInstall(activityContext)) {
            if (callback != null) {
                callback.onError("501", appContext.getString(R2.string.share_wb_app_not_installed));
            }
            return;
        }

        // A Weibo app without multi-image support gets error 502 before any message is built.
        if (!WbSdk.supportMultiImage(activityContext)) {
            if (callback != null) {
                callback.onError("502", appContext.getString(R2.string.share_wb_app_version_unsurppot));
            }
            return;
        }

        StoryMessage message = new StoryMessage();

        // Only a local file path is accepted; remote URLs and other values fail with 503.
        if (ImageUtils.isLocalFile(videoUrl)) {
            File videoFile = new File(videoUrl);
            message.setVideoUri(Uri.fromFile(videoFile));
        } else {
            if (callback != null) {
                callback.onError("503", "分享微博故事失败");
            }
            return;
        }

        try {
            weiboHandler.shareToStory(message);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("503", "分享微博故事失败");
            }
        }
    }

    /**
     * Creates a new Tencent instance and listener on each call and keeps them in fields, so
     * onActivityResult routes the result to this share.
     */
    private void shareToQq(final String url, String title, String text, String imagePath, ShareCallback shareCallback, boolean asImage) {
        qqListener = new TencentListener(shareCallback, ShareChannel.QQ);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);

        final Bundle params = buildParams(url, title, text, imagePath, false, asImage);
        // When buildParams returns null it has already shown a toast; for QQ no callback fires in
        // that case, unlike Qzone.
        if (params != null) {
            // Share call is posted through ThreadManager's main handler; if clearActivity runs
            // before the post executes, the listener reports a cancel.
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (activityContext != null) {
                        tencent.shareToQQ((Activity) activityContext, params, qqListener);
                    } else {
                        qqListener.onCancel();
                    }
                }
            });
        }
    }

    private void shareToQzone(final String url, String title, String text, String imagePath, ShareCallback shareCallback, boolean asImage) {
        qqListener = new TencentListener(shareCallback, ShareChannel.QZONE);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);

        final Bundle params = buildParams(url, title, text, imagePath, true, asImage);
        // A missing or unusable image makes buildParams return null, reported here as error 650
        // with empty messages.
        if (params == null) {
            qqListener.onError(new UiError(650, "", ""));
        } else {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (activityContext != null) {
                        tencent.shareToQzone((Activity) activityContext, params, qqListener);
                    } else {
                        qqListener.onCancel();
                    }
                }
            });
        }
    }

    /**
     * Returns null after showing a toast when the image is unusable. An empty title is replaced by
     * the app name in both branches.
     */
    private Bundle buildParams(String url, String title, String text, String imagePath, boolean qzone, boolean asImage) {
        Bundle params = new Bundle();

        if (TextUtils.isEmpty(title)) {
            title = appContext.getResources().getString(R2.string.app_name);
        }

        // Qzone always needs an image; an empty url falls back to a fixed default target.
        if (qzone) {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", text);

            if (!TextUtils.isEmpty(url)) {
                params.putString("targetUrl", url);
            } else {
                params.putString("targetUrl", "http://www.sample-app.example");
            }

            ArrayList<String> imageUrls = new ArrayList<String>();
            if (TextUtils.isEmpty(imagePath)) {
                if (activityContext != null) {
                    Toast.makeText(activityContext, "分享QQ空间目前只支持图文分享，请添加图片地址！！！", Toast.LENGTH_LONG).show();
                }
                return null;
            }

            // Remote URLs and local files go into the same list key; any other path is rejected
            // below.
            imageUrls.add(imagePath);
            if (ImageUtils.isRemoteUrl(imagePath)) {
                params.putStringArrayList("imageUrl", imageUrls);
            } else if (ImageUtils.isLocalFile(imagePath)) {
                params.putStringArrayList("imageUrl", imageUrls);
            } else {
                String errorStr = appContext.getString(R2.string.send_img_file_not_exist);
                if (activityContext != null) {
                    Toast.makeText(activityContext, errorStr + " path = " + imagePath, Toast.LENGTH_LONG).show();
                }
                return null;
            }
            params.putString("appName", appContext.getResources().getString(R2.string.app_name));
        } else {
            params.putString("title", title);
            if (!TextUtils.isEmpty(url)) {
                params.putString("targetUrl", url);
            }
            if (!TextUtils.isEmpty(text)) {
                params.putString("summary", text);
            }

            // req_type is set before the image checks so a local image without a URL can overwrite
            // it. Example: asImage false, url empty, local image gives req_type 5, not 1.
            if (asImage) {
                params.putInt("req_type", 5);
            } else {
                params.putInt("req_type", 1);
            }

            if (!TextUtils.isEmpty(imagePath)) {
                // A remote image with no URL also becomes the target URL.
                if (ImageUtils.isRemoteUrl(imagePath)) {
                    params.putString("imageUrl", imagePath);
                    if (TextUtils.isEmpty(url)) {
                        params.putString("targetUrl", imagePath);
                    }
                } else {
                    if (ImageUtils.isLocalFile(imagePath)) {
                        params.putString("imageLocalUrl", imagePath);
                        if (TextUtils.isEmpty(url)) {
                            params.putInt("req_type", 5);
                        }
                    } else {
                        // A nonempty path that is neither remote nor local aborts with a toast and
                        // null.
                        String errorStr = appContext.getString(R2.string.send_img_file_not_exist);
                        if (activityContext != null) {
                            Toast.makeText(activityContext, errorStr + " path = " + imagePath, Toast.LENGTH_LONG).show();
                        }
                        return null;
                    }
                }
            }

            params.putString("appName", appContext.getResources().getString(R2.string.app_name));
        }

        return params;
    }

    /**
     * Forward from the host Activity's onActivityResult; uses the listener of the latest QQ or
     * Qzone share and does nothing before one has run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Drops the static Activity; pending QQ posts then report a cancel and Weibo shares through
     * shareBitmap report 601.
     */
    public static void clearActivity() {
        activityContext = null;
    }

    /**
     * Adapts Tencent's listener to ShareCallback, tagging completion with the channel given at
     * creation and turning the numeric error code into a string; a null callback makes every event
     * a no-op.
     */
    class TencentListener implements IUiListener {
        ShareCallback callback;
        ShareChannel channel;

        TencentListener(ShareCallback callback, ShareChannel channel) {
            this.callback = callback;
            this.channel = channel;
        }

        @Override
        public void onComplete(Object o) {
            if (callback != null) {
                callback.onComplete(o, channel);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (callback != null) {
                callback.onError(String.valueOf(uiError.errorCode), uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
