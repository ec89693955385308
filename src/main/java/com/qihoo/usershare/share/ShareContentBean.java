package com.qihoo.usershare.share;

import com.qihoo.usershare.user.bean.BaseBean;

/**
 * The share server's reply data: title template, share text (content), image, link and the share
 * command text (shareText).
 */
public class ShareContentBean extends BaseBean {
	public String content;
	public String title;
	public String imageUrl;
	public String url;
	public String shareText;
}
