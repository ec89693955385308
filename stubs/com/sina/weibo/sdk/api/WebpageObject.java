/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WebpageObject): the link of a Weibo share.
 * See WbSdk.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
}
