package com.qihoo.usershare.share.bean;

import com.qihoo.usershare.AppResourceIds;

/**
 * 分享图标列表: {@link #wxIcon}, {@link #wxGroupIcon}, {@link #weiboIcon},
 * {@link #qqIcon}, {@link #qzoneIcon}, {@link #huajiaoIcon}, {@link #commandIcon}, {@link #copyIcon}, {@link #qrcodeIcon}, {@link #messageIcon}
 */
public class ShareItem {
    /**
     * 微信好友分享
     */
    public static final int wxIcon = AppResourceIds.DrawableIds.ic_share_wx_selector_new;
    /**
     * 微信朋友圈分享
     */
    public static final int wxGroupIcon = AppResourceIds.DrawableIds.ic_share_wxgroup_selector_new;
    /**
     * 微博分享
     */
    public static final int weiboIcon = AppResourceIds.DrawableIds.ic_share_weibo_selector_new;
    /**
     * qq好友分享
     */
    public static final int qqIcon = AppResourceIds.DrawableIds.ic_share_qq_selector_new;
    /**
     * qzone分享
     */
    public static final int qzoneIcon = AppResourceIds.DrawableIds.ic_share_qzone_selector_new;
    public static final int huajiaoIcon = AppResourceIds.DrawableIds.ic_share_huajiao_selector_new;
    /**
     * 指令分享
     */
    public static final int commandIcon = AppResourceIds.DrawableIds.ic_share_command_selector_new;
    /**
     * 复制链接
     */
    public static final int copyIcon = AppResourceIds.DrawableIds.ic_share_copy_selector_new;
    /**
     * 二维码分享
     */
    public static final int qrcodeIcon = AppResourceIds.DrawableIds.ic_share_qrcode_selector_new;
    /**
     * 短信分享
     */
    public static final int messageIcon = AppResourceIds.DrawableIds.ic_share_message_selector_new;

    public String title;    // 分享标题，显示在分享图标上，比如：“微信好友”
    /**
     * ShareGridAdapter maps only codes 0 to 9 to callbacks; an item with any other type is shown,
     * but clicks on it do nothing.
     */
    public int type;        // 分享类别，用于在{@link com.qihoo.usershare.share.ShareView.ShareViewListener}的回调中来辨别点击是哪个分享。
    /**
     * Expected to be one of the drawable ids above; ShareGridAdapter passes it straight to
     * ImageView.setImageResource.
     */
    public int iconRes;     // 图标资源id
    /**
     * When false, only the icon is shown disabled; clicks on the item are still delivered.
     */
    public boolean enabled = true;


    /**
     * <br/><br/>构造函数<br/><br/>
     * @param title 分享标题，显示在分享图标上，比如：“微信好友”
     * @param type 分享类别，用于在{@link com.qihoo.usershare.share.ShareView.ShareViewListener}的回调中来辨别点击是哪个分享。
     * @param iconRes 图标资源id
     */
    public ShareItem(String title, int type, int iconRes) {
        // enabled keeps its default of true unless it is set after construction.
        this.title = title;
        this.type = type;
        this.iconRes = iconRes;
    }
}
