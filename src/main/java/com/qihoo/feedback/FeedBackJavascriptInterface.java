/*
 * Takes the feedback form that the page's JavaScript sends as one JSON string, reads the message,
 * contact, image URL, error-report flag and both category fields, and hands them to the hosting
 * FeedBackNewActivity on its UI thread. If the context is any other type, nothing happens.
 */
package com.qihoo.feedback;

import android.content.Context;

import com.qihoo.webview.JavascriptInterface;
import com.qihoo.webview.WebViewWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackJavascriptInterface extends JavascriptInterface {

	public FeedBackJavascriptInterface(Context context, WebViewWrapper webView) {
		super(context, webView);
	}

	// for Js
	@android.webkit.JavascriptInterface
	public void submitFeedback(String json) {
		if (mContext != null && mContext instanceof FeedBackNewActivity) {
			try {
				final JSONObject object = new JSONObject(json);
				final String msg = object.optString("msg");
				final String contact = object.optString("contact");
				final String url = object.optString("imageurl");
				// Only the exact string "1" sets the flag. A missing key reads as "" and gives
				// false.
				final boolean senderrorreport = object.optString("senderrorreport").equals("1") ? true : false;
				final String category = object.optString("category");
				final String selectCategory = object.optString("selectCategory");
				if (mContext instanceof FeedBackNewActivity) {
					// Bridge calls arrive on the JavaBridge thread; the report shows dialogs, so it runs on the UI thread.
					final FeedBackNewActivity activity = (FeedBackNewActivity) mContext;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.submitReport(msg, contact, url, senderrorreport, category, selectCategory);
						}
					});
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, so no report starts and the page gets no signal
				// back.
				e.printStackTrace();
			}
		}
	}
}
