/*
 * Builds share text from a ShareInfo. buildShareText picks a default template by source type, by
 * whether the sharer is the user and by whether the channel is WEIBO, uses non-empty server
 * content in its place, then fills placeholders. fillTemplate fills the same placeholders in any
 * template, and appendTrackingParams adds time, reference and qd query parameters to a URL. The
 * placeholders map {nickname} to nickName, {title} to content, {origin_nickname} to extraUrl and
 * {song} to remark, each becoming empty when unset.
 */
package com.qihoo.usershare.share;

import android.text.TextUtils;

import com.rallavel.lib.asocial.share.ShareManager;

import java.util.regex.Matcher;

public class ShareTextUtil {

	/**
	 * Non-empty content replaces every default template but still goes through placeholder
	 * substitution. Source type 9 ignores isMe and the channel; 7, 10 and 11 ignore isMe; any
	 * other type yields the content or an empty string, with no template.
	 */
	public static String buildShareText(String content, final ShareInfo info) {
		boolean isWeibo = ShareManager.ShareChannel.WEIBO == info.channel ? true : false;

		String nickname = TextUtils.isEmpty(info.nickName) ? "" : info.nickName;
		String title = TextUtils.isEmpty(info.extraUrl) ? "" : info.extraUrl;
        String whTitle = TextUtils.isEmpty(info.content) ? "" : info.content;
        String song = TextUtils.isEmpty(info.remark) ? "" : info.remark;
		String postTitle = content != null ? content : "";

		if (info.sourceType == 0) {
			if(info.isMe) {
				if(isWeibo) 
					postTitle = firstNonEmpty(content, "#花椒直播#我正在直播{title}，快来围观吧。");
				else
					postTitle = firstNonEmpty(content, "我正在花椒直播{title}，快来围观吧。");
			} else {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#{nickname}正在直播{title}，邀请你来围观"); 
				else
					postTitle = firstNonEmpty(content, "{nickname}正在花椒直播{title}，邀请你来围观");
			}
		} else if (1 == info.sourceType) {
			if(info.isMe) {
				if(isWeibo) 
					postTitle = firstNonEmpty(content, "#花椒直播# 我直播了{title}，快来围观吧。");
				else
					postTitle = firstNonEmpty(content, "我在花椒直播了{title}，快来围观吧。");
			} else {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#{nickname}直播了{title}，速来围观"); 
				else
					postTitle = firstNonEmpty(content, "{nickname}在花椒直播了{title}，速来围观");
			}
		} else if (2 == info.sourceType) {
			if(info.isMe) {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#我拍了{title}，一起来看看！");
				else
					postTitle = firstNonEmpty(content, "我在花椒直播拍了{title}，一起来看看！");
			} else {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#分享了{nickname}的视频{title}，一起来看看！");
				else
					postTitle = firstNonEmpty(content, "分享了{nickname}在花椒直播的视频{title}，一起来看看！");
			}
		} else if (4 == info.sourceType) {
			if(info.isMe) {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#我的这张照片{title}你一定喜欢，快来看看！");
				else
					postTitle = firstNonEmpty(content, "我在花椒直播的这张照片{title}你一定喜欢，快来看看！");
			} else {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#{nickname}分享照片{title}，你一定喜欢！");
				else
					postTitle = firstNonEmpty(content, "{nickname}在花椒直播分享了照片{title}，你一定喜欢！");
			}
		} else if (3 == info.sourceType) {
			if(info.isMe) {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#我入驻花椒直播了，快来关注我吧，期待与你相遇！");
				else
					postTitle = firstNonEmpty(content, "我入驻花椒直播了，快来关注我吧，期待与你相遇！");
			} else {
				if(isWeibo)
					postTitle = firstNonEmpty(content, "#花椒直播#{nickname}入驻花椒直播了，快来关注吧！");
				else
					postTitle = firstNonEmpty(content, "{nickname}入驻花椒直播了，快来关注吧！");
			}
		} else if (7 == info.sourceType) {
			if(isWeibo)
				postTitle = firstNonEmpty(content, "#花椒直播#我在花椒的直播{title}即将开始，期待与你相遇");
			else
				postTitle = firstNonEmpty(content, "我在花椒的直播{title}即将开始，期待与你相遇");
		} else if (9 == info.sourceType) {
			postTitle = firstNonEmpty(content, "点开！{nickname}要唱《{song}》给你听！");
		} else if (11 == info.sourceType || 10 == info.sourceType) {
			if(isWeibo)
				postTitle = firstNonEmpty(content, "#花椒直播#我拍了{title}，一起来看看！");
			else
				postTitle = firstNonEmpty(content, "我在花椒直播拍了{title}，一起来看看！");
		}

		// quoteReplacement makes dollar signs and backslashes in user values literal; without it,
		// a nickname such as A$1 would be read by replaceAll as a group reference.
		String escapetitle = Matcher.quoteReplacement(nickname);
		String contenttitle = Matcher.quoteReplacement(whTitle);
        String couttitle = Matcher.quoteReplacement(title);
        String song_title = Matcher.quoteReplacement(song);
        // If substitution throws, the trace is printed and the text is returned without any
        // substitution.
        try {
            postTitle = postTitle.replaceAll("\\{nickname\\}", escapetitle).replaceAll("\\{title\\}", contenttitle).replaceAll("\\{origin_nickname\\}", couttitle).replaceAll("\\{song\\}", song_title);
        }catch (Throwable e) {
            e.printStackTrace();
        }
		return postTitle;
	}
	
	/**
	 * Null and empty both count as empty, so either one selects the default.
	 */
	private static String firstNonEmpty(String real, String defaultV) {
		if(TextUtils.isEmpty(real)) {
			return defaultV;
		} else {
			return real;
		}
	}
	
	/**
	 * Returns a null or empty template unchanged; otherwise it substitutes as buildShareText does,
	 * e.g. "{nickname} is live" with nickName A gives "A is live".
	 */
	public static String fillTemplate(String template, final ShareInfo info) {
		String toTest = template;
		
		if(!TextUtils.isEmpty(toTest)) {
			String escapetitle = TextUtils.isEmpty(info.nickName) ? "" : info.nickName;
			String contenttitle = TextUtils.isEmpty(info.extraUrl) ? "" : info.extraUrl;
			String couttitle = TextUtils.isEmpty(info.content) ? "" : info.content;
			String song_title = TextUtils.isEmpty(info.remark) ? "" : info.remark;
			
			escapetitle = Matcher.quoteReplacement(escapetitle);
			contenttitle = Matcher.quoteReplacement(contenttitle);
			couttitle = Matcher.quoteReplacement(couttitle);
			song_title = Matcher.quoteReplacement(song_title);
			try {
				toTest = toTest.replaceAll("\\{nickname\\}", escapetitle).replaceAll("\\{title\\}", couttitle).replaceAll("\\{origin_nickname\\}", contenttitle).replaceAll("\\{song\\}", song_title);
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		
		return toTest;
	}
	
	/**
	 * append time, reference and qd to a url
	 */
	public static String appendTrackingParams(String url, String qd) {
		// A null or empty URL returns null, not an empty string.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		url += (url.indexOf("?") == -1 ? "?" : "&") + 
				"time=" + (System.currentTimeMillis() / 1000) +
				"&reference=" + qd + "&qd=" + qd;
		
		return url;
	}
}
