/*
 * Drives one share action: it checks the ShareInfo set through setShareInfo, can fetch
 * server-provided share text, adds tracking parameters to the share URL, then either opens
 * ShareFunctionActivity or copies the link to the clipboard. Control runs from share or
 * shareToMoments, through requestShareContent when server text is wanted, and each of its response
 * handlers ends in dispatchShare. The controller also implements the library ShareCallback: it
 * logs share-success events, shows toasts and passes results on to an optional listener. Context,
 * mode and shareInfo are kept in fields and changed in place, so setShareInfo must come before
 * share, and a second dispatch reuses the URL already rewritten.
 */
package com.qihoo.usershare.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rallavel.lib.asocial.util.EncodeUtil;
import com.rallavel.lib.asocial.util.ImageUtils;
import com.rallavel.lib.asocial.holder.ServiceHolder;
import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.share.ShareManager.ShareChannel;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.user.bean.EncryptBean;
import com.qihoo.usershare.user.manager.ServerHosts;
import com.qihoo.usershare.util.ClientUtils;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareController implements com.rallavel.lib.asocial.share.ShareCallback {
	/**
	 * Optional hook: when share is called with useCallback true and this is set, onProceed is
	 * called and nothing is shared here.
	 */
	private ProceedListener callback;
	private ShareInfo shareInfo;
	private Context context;
	private boolean copyOnly = false;
	private boolean useCallback = false;
	/**
	 * Receives cancel, complete and error results from the ShareCallback methods below; when null,
	 * results stop here.
	 */
	private com.rallavel.lib.asocial.share.ShareCallback listener;
	/**
	 * 0 for the normal share screen, 1 for the copy-link flow started by shareToMoments;
	 * dispatchShare branches on it.
	 */
	private int mode = 0;
	/**
	 * When false, dispatchShare returns without doing anything.
	 */
	private boolean enabled = true;
	
    /**
     * Entry point for a normal share. Missing info or channel reports error 1000, and the qq and
     * qqzone channels report 1001 when the required client package is absent. Otherwise copyOnly
     * true fetches server text first, while false dispatches at once with the local ShareInfo.
     */
    public void share(Context context, boolean copyOnly, boolean useCallback) {
		this.context = context;
		ShareChannel channel = shareInfo == null ? null : shareInfo.channel;
		if(shareInfo == null || channel == null || channel.getChannel() == null) {
			onError("1000", "分享参数未设置或者不全");
		} else if((channel.getChannel().equals("qq") || channel.getChannel().equals("qqzone")) && !ClientUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            onError("1001", "快快安装一个QQ客户端吧！");
        } else {
			// Reset so that an earlier shareToMoments call does not make this share copy the link
			// instead.
			mode = 0;
			this.copyOnly = copyOnly;
			this.useCallback = useCallback;
			// When a ProceedListener is present the caller takes over and nothing is shared here.
			if(useCallback && callback != null) {
				callback.onProceed();
			} else {
				if (copyOnly) {
					requestShareContent();
				} else {
					dispatchShare(context);
				}
			}
		}
	}
    
    /**
     * Copy-link flow. It forces the channel to WEIXIN_CIRCLE, so the server request reports that
     * target, and sets mode 1, so dispatchShare copies the URL instead of opening the share
     * screen. setShareInfo must have been called first.
     */
    public void shareToMoments(Context context) {
    	this.context = context;
    	mode = 1;
    	shareInfo.channel = ShareManager.ShareChannel.WEIXIN_CIRCLE;
		requestShareContent();
    }
	
	public void setShareInfo(final ShareInfo msg) {
		shareInfo = msg;
	}
	
	/**
	 * Asks the share endpoint for text, title, image and URL for this item; the parameters go into
	 * the POST URL's query string and the body is empty. Success, non-zero errno, an unparseable
	 * reply and a network error all end in dispatchShare, so the share still goes ahead when the
	 * server fails.
	 */
	private void requestShareContent() {
        try {
            Map<String, String> param = new HashMap<String, String>();

            if (!TextUtils.isEmpty(shareInfo.author)) {
                param.put("author", shareInfo.author);
            }

            if (!TextUtils.isEmpty(shareInfo.originAuthor)) {
                param.put("origin_author", shareInfo.originAuthor);
            }

            param.put("relateid", shareInfo.releaseId);
            param.put("type", shareInfo.getSourceName());
            param.put("towhere", shareInfo.getChannelName());

            // The title parameter is always sent, as an empty string when there is no content.
            if (!TextUtils.isEmpty(shareInfo.content)) {
                param.put("title", shareInfo.content);
            } else {
                param.put("title", "");
            }

            String url = NetworkUtils.appendParams(ServerHosts.MiscApiUrls.shareUrl, param);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject s) {
                    // A non-zero errno or an unparseable reply falls back to the built-in template
                    // text with empty server content, which also keeps dispatchShare from adding a
                    // copy parameter.
                    ShareContentBean bean = (s == null) ? null : EncryptBean.parseJson(s, ShareContentBean.class);
                    if (bean != null) {
                        if (0 == bean.errno) {
                            applyContent(bean);
                            dispatchShare(context);
                        } else {
                        	shareInfo.desc = ShareTextUtil.buildShareText("", shareInfo);
                        	shareInfo.serverContent = "";
                        	dispatchShare(context);
    					}
                    } else {
                    	shareInfo.desc = ShareTextUtil.buildShareText("", shareInfo);
                    	shareInfo.serverContent = "";
                    	dispatchShare(context);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    shareInfo.desc = ShareTextUtil.buildShareText("", shareInfo);
                    shareInfo.serverContent = "";
                    dispatchShare(context);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getRequestHeaders();
                }
            };

            // Tagging with this controller lets Volley cancel the request by tag; with caching
            // off, each share fetches fresh content.
            request.setTag(this);
            request.setShouldCache(false);
            VolleyHttpClient.getInstance().addToQueue(request);
        } catch (Exception e) {
        }
    }
	
	public interface ProceedListener {
		public void onProceed();
	}
	
	
	/**
	 * Merges server content into shareInfo. The server title, or failing that the existing local
	 * title, has its placeholders filled; the server image and link replace the local ones only
	 * when they are remote URLs; desc becomes the server content run through the template builder,
	 * which uses the default text when content is empty.
	 */
	private void applyContent(ShareContentBean contentBean) {
		if (contentBean != null) {
	        String content = "";
	        if ((contentBean != null) && (shareInfo != null)) {
	            Logger.debug("dev-share", "res-content: " + contentBean);
	            content = contentBean.content;
	            if (!TextUtils.isEmpty(contentBean.title)) {
					shareInfo.title = ShareTextUtil.fillTemplate(contentBean.title, shareInfo);
				} else if(!TextUtils.isEmpty(shareInfo.title)) {
					shareInfo.title = ShareTextUtil.fillTemplate(shareInfo.title, shareInfo);
				}
				
	            shareInfo.serverContent = content;
	            if (ImageUtils.isRemoteUrl(contentBean.imageUrl)) {
	                shareInfo.imageUrl = contentBean.imageUrl;
	            }
	
	            if (ImageUtils.isRemoteUrl(contentBean.url)) {
	                shareInfo.url = contentBean.url;
	            }
	        } else {
	            shareInfo.serverContent = "";
	        }
	
	        shareInfo.desc = ShareTextUtil.buildShareText(content, shareInfo);
		}
    }
	
	private void dispatchShare(Context context) {
		if(!enabled || context == null) {
			return;
		}
		
        String channel = "";
        String url = shareInfo.url;
        if (shareInfo.channel != null) {
        	channel = shareInfo.getChannelName();
        }
        

        String urlPostfix = "?platform=android&reference=" + channel + "&qd=" + channel + "&userid=" + UserInfoManager.getUid()
                + "&from=" + shareInfo.sourceType +
                "&time=" + (System.currentTimeMillis()/1000);
        
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") == -1) {
                shareInfo.url = shareInfo.url + urlPostfix;
            } else {
            	if (!url.contains("qd")) {
                    shareInfo.url = shareInfo.url + "&platform=android&reference=" + channel + "&qd=" + channel + "&userid=" + UserInfoManager.getUid()
                            + "&from=" + shareInfo.sourceType +
                            "&time=" + (System.currentTimeMillis()/1000);
				}
			}
            
            // Placeholders are replaced only when extraInfo is non-empty: {authorid} takes
            // extraInfo and {uid} the current user id.
            if(!TextUtils.isEmpty(shareInfo.extraInfo)) {
            	if(shareInfo.url.contains("{authorid}")) {
            		shareInfo.url = shareInfo.url.replaceAll("\\{authorid\\}", shareInfo.extraInfo);
            	}
            	if(shareInfo.url.contains("{uid}")) {
            		shareInfo.url = shareInfo.url.replaceAll("\\{uid\\}", UserInfoManager.getUid());
            	}
            }
            
            // The contains check adds the ch_host marker once, so repeated dispatches do not
            // duplicate it.
            if(!shareInfo.url.contains("&ch_host=bwyj")) {
            	shareInfo.url = shareInfo.url + "&ch_host=bwyj";
            }
        }

        // The server content is encoded and added as the copy parameter once, and only when both
        // content and URL are present; an encoding exception leaves the URL unchanged.
        if (!TextUtils.isEmpty(shareInfo.serverContent) && !TextUtils.isEmpty(shareInfo.url)
                && !shareInfo.url.contains("&copy=")) {
            try {
                shareInfo.url = shareInfo.url + "&copy=" + EncodeUtil.encode(shareInfo.serverContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        Logger.debug("dev-share", "serverContent:" + shareInfo.serverContent);
        Logger.debug("dev-share", "url:" + shareInfo.url);

        ServiceHolder.share = this;
		
        if (mode == 1) {
			copyLinkToClipboard();
		} else {
			// For every channel except WEIBO, source types 0, 1, 2, 7 and 9 swap the image for its
			// thumbnail URL before the share screen opens.
			if(shareInfo.channel != ShareChannel.WEIBO) {
			    if(shareInfo.sourceType == 7
		        		|| shareInfo.sourceType == 0
		        		|| shareInfo.sourceType == 1
		        		|| shareInfo.sourceType == 2
		        		|| shareInfo.sourceType == 9) 
			        shareInfo.imageUrl = UrlUtils.toThumbnailUrl(shareInfo.imageUrl);
			}

			Intent shareIntent = new Intent();
			shareIntent.setClass(context, ShareFunctionActivity.class);
			// The whole ShareInfo, with its rewritten URL and text, goes to ShareFunctionActivity
			// as the share_info_extra extra.
			shareIntent.putExtra("share_info_extra", shareInfo);
			context.startActivity(shareIntent);
		}
	}

	/**
	 * Copies the final URL as plain text, labelled with the title, and confirms with a toast. A
	 * missing URL shows the failure toast instead, and a null context only logs.
	 */
	private void copyLinkToClipboard() {
		if(context == null) {
			Logger.debug("dev-hj", "copy, but context is null.");
		} else {
			if(shareInfo == null || TextUtils.isEmpty(shareInfo.url)) {
                ToastUtils.showToastById(context, AppResourceIds.StringIds.TKN_copy_link_msg_failed);
			} else {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(shareInfo.title, shareInfo.url);
				clipboard.setPrimaryClip(clip);
                ToastUtils.showToastById(context, AppResourceIds.StringIds.TKN_copy_link_msg);
			}
		}
	}
	
	@Override
	public void onCancel() {
		if(shareInfo != null && shareInfo.channel != null) {
            if (!TextUtils.isEmpty(shareInfo.releaseId)) {
            }
        }
		
		if(listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onComplete(Object result, ShareChannel shareChannel) {
		if (shareChannel != null) {
		    if (shareChannel == ShareChannel.WEIXIN) {
		        StatHelper.onEvent("share_success", "wechat");
		    } else if (shareChannel == ShareChannel.WEIBO) {
		        StatHelper.onEvent("share_success", "weibo");
		    } else if (shareChannel == ShareChannel.QQ) {
		        StatHelper.onEvent("share_success", "qq");
		    } else if (shareChannel == ShareChannel.QZONE) {
		        StatHelper.onEvent("share_success", "qzone");
		    } else if (shareChannel == ShareChannel.WEIXIN_CIRCLE) {
		        StatHelper.onEvent("share_success", "moments");
		    }
		}
		
		if(shareInfo != null && shareInfo.channel != null) {
		}
		
		if (context != null) {
			if (shareInfo != null && !TextUtils.isEmpty(shareInfo.tsId) && !shareInfo.worldTs) {
				ToastUtils.showToast(context, "分享直播间成功，人气红包开抢后可有机会抢到红包，拼人品的时候来啦~");
			} else {
				ToastUtils.showToast(context, "分享成功");
			}
		}
		
		if(listener != null) {
			listener.onComplete(0, shareChannel);
		}
	}

	@Override
	public void onError(String errCode, String errMsg) {
		if(shareInfo != null && shareInfo.channel != null) {
            if (!TextUtils.isEmpty(shareInfo.releaseId)) {
            }
        }
		
		if(context != null && !"650".equals(errCode)) {
			ToastUtils.showToast(context, errMsg);
		}
		
		if(listener != null) {
			listener.onError(errCode, errMsg);
		}
	}
}
