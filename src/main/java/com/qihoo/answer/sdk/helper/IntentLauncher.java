/*
 * Starts the SDK's web view and live answer activities, passing the URLs and title as intent
 * extras under fixed string keys.
 */
package com.qihoo.answer.sdk.helper;

import android.content.Context;
import android.content.Intent;

import com.qihoo.answer.sdk.answer.LiveAnswerActivity;
import com.qihoo.answer.sdk.lightsky.webview.WebViewActivity;

public class IntentLauncher {

    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void openLiveAnswer(Context context, String loadUrl, String playUrl) {
        Intent intent = new Intent(context, LiveAnswerActivity.class);
        intent.putExtra("key_play_url", playUrl);
        intent.putExtra("key_load_url", loadUrl);
        // With SINGLE_TOP, a LiveAnswerActivity already on top gets this intent through
        // onNewIntent, and no second instance is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
