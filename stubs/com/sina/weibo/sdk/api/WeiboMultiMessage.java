/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): one Weibo share of text,
 * link and image. See WbSdk.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
