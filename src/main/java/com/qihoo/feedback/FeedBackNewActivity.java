/*
 * Hosts the feedback web page and posts what it submits to the upload endpoint through Volley.
 * submitReport checks the text and the network, and the submitting flag blocks a second
 * submission. It then shows a progress dialog and queues a FeedbackRequest whose form fields come
 * from buildParams. The response goes to updateTitle, which shows the thank-you dialog when errno
 * is 0; any other errno, and any Volley error, gives a failure toast. The request and the queue
 * are shared fields, and refresh() cancels them when the dialog is cancelled or the activity is
 * destroyed.
 */
package com.qihoo.feedback;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.qihoo.answer.sdk.utils.net.NetUtils;
import com.qihoo.feedback.net.FeedbackRequest;
import com.qihoo.feedback.net.FormParam;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.huajiao.million.R;
import com.qihoo.utils.ApkUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.LauncherHelper;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.ToastUtils;
import com.qihoo.webview.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackNewActivity extends WebViewActivity {

	private ProgressDialog progressDialog;
	private Context activityContext;
	private FeedbackRequest request;
	private RequestQueue requestQueue;
	/**
	 * Holds the tag last sent to the server; each buildParams call overwrites it.
	 */
	private String tag2="";
	/**
	 * An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is added for it
	 * here and in the two starters below.
	 */
	public static void startActivity(Context context) {

		if (context != null) {
			Intent intent = new Intent(context, com.qihoo.feedback.FeedBackNewActivity.class);
			if (context instanceof Application) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("url", "http://feedback.example/feedback2/");
			context.startActivity(intent);
		}
	}

	public static void startActivity(Context context, String url, String title) {

		if (context != null) {
			Intent intent = new Intent(context, com.qihoo.feedback.FeedBackNewActivity.class);
			if (context instanceof Application) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			intent.putExtra("url", url);
			// The title extra is added only when it is non-empty; otherwise it is left out of the
			// intent.
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("title", title);
			}
			context.startActivity(intent);
		}
	}

	public static void startDetailActivity(Context context, String tags) {

		if (context != null) {
			Intent intent = new Intent(context, com.qihoo.feedback.FeedBackNewActivity.class);
			if (context instanceof Application) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// The tags value goes straight into the query, so tags "crash" gives
			// ...detail?showSearch=0&type=crash.
			intent.putExtra("url", "http://feedback.example/feedback2/detail?showSearch=0&type="+tags);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field so the listeners below can build dialogs and toasts on this activity.
		activityContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Volley request stops its response from being delivered to the destroyed
		// activity.
		refresh();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void refresh() {
		// 取消异步任务
		if (request != null) {
			request.cancel();
		}
		if (requestQueue != null) {
			// Stopping the queue halts its dispatch threads. This is possible because submitReport
			// makes a new queue for each submission.
			requestQueue.stop();
		}
		if(pendingTask != null){
			pendingTask.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 显示和取消进度条
	private void showProgress(boolean show) {
		if (show) {
			// Each show builds a fresh dialog and replaces the reference to the old one.
			progressDialog = new ProgressDialog(activityContext);
			progressDialog.setMessage(getString(R.string.sending_report));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// A user cancel aborts the request in flight and clears submitting, so the
					// form can be sent again.
					if (request != null) {
						refresh();
						request = null;
						submitting = false;
					}
				}

			});
			progressDialog.show();
		} else if (progressDialog != null) {
			// cancel() also fires the cancel listener above. After a response, request is still
			// set, so hiding the dialog also stops the queue and re-enables submitting.
			progressDialog.cancel();
		}
	}

	private void updateTitle(String content) {
		try {
			final JSONObject jsonObect = new JSONObject(content);
			// errno defaults to -1, so a body without it, such as {}, counts as a failure.
			final int resultCode = jsonObect.optInt("errno", -1);
			if (resultCode == 0) {
				showProgress(false);
				FeedbackTipDialogHost.showTipDialog(this);
			} else {
				checkLaunchNotify();
			}
		} catch (final JSONException e) {
			checkLaunchNotify();
		}
	}

	private void checkLaunchNotify() {
		// Shared failure path for a non-zero errno, an unparsable body and a Volley error.
		ToastUtils.show(activityContext, activityContext.getString(R.string.app_feedback_fails), Toast.LENGTH_SHORT);
		showProgress(false);
	}

	private boolean submitting = false;
	private AsyncTask<Void, Void, Void> pendingTask;
	public void submitReport(String content,String contact,String imageurl,boolean senderrorreport,String category,String selectCategory) {
		final String degreeDescribe = content.trim();
		// Text made only of whitespace trims to "" and is rejected before the network check.
		if (degreeDescribe == null || degreeDescribe.equals("") || degreeDescribe.length() < 1) {
			Toast.makeText(FeedBackNewActivity.this,"您输入的内容太少，请描述的再详细些。",Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetUtils.isNetworkConnected()) {
			ToastUtils.show(FeedBackNewActivity.this, "网络错误，请稍后再试。");
			return;
		}
		// A second submit while one is still outstanding is ignored.
		if (submitting) {
			return;
		}
		submitting = true;
		showProgress(true);

		try {
			requestQueue = Volley.newRequestQueue(activityContext.getApplicationContext());
			request = new FeedbackRequest(UrlBuilder.buildCareUploadUrl(), 
					new Response.Listener<String>() {
				
						@Override
						public void onResponse(String arg0) {
							updateTitle(arg0);
						}
					},new Response.ErrorListener() {
				
						@Override
						public void onErrorResponse(VolleyError arg0) {
							checkLaunchNotify();
						}
					});
			// Tagging the request with this activity lets the queue cancel it by tag.
			request.setTag(this);
			// The fixed prefix is joined to the untrimmed content, not to the trimmed text checked
			// above.
			String des = "百万赢家："+content;
			final HashMap<String, String> p = buildParams(activityContext, des, imageurl,contact,"其他",category,selectCategory);
			final Iterator<String> iterator = p.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				// Each map entry becomes one UTF-8 form field. HashMap order is unspecified, so
				// the order of the fields may vary.
				final FormParam param = new FormParam(key, p.get(key), "UTF-8");
				request.addParam(param);
			}
			requestQueue.add(request);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure resets the flag and hides the dialog so the user can retry.
			submitting = false;
			showProgress(false);
		}

	
	}
	/**
	 * Builds the form fields: flat device metadata, a content block of key=value; lines each
	 * ending in CRLF, and a verify hash. The hash covers project and content, so any change to
	 * either must happen before it is computed.
	 */
	private HashMap<String, String> buildParams(final Context ctx, final String data, final String url, String contact,String tag,String category,String selectCategory)
			throws UnsupportedEncodingException {

		String mContacts = contact;
		if (mContacts == null) {
			mContacts = "";
		}

		final HashMap<String, String> p = new HashMap<String, String>();

		p.put("umsg", tag);
		p.put("contact", mContacts);
		p.put("project", "YOUR_PROJECT_ID");
		p.put("sys", android.os.Build.MODEL);
		p.put("ver", com.qihoo.productdatainfo.url.DeviceInfo.getParam(5));
		// An explicit selectCategory wins. Otherwise the display category is mapped, for example
		// "提建议" becomes "advice".
		if (!TextUtils.isEmpty(selectCategory)) {
			tag2 = selectCategory;
		} else {
			tag2 = categoryTag(category);
		}
		p.put("tag", tag2);
		final StringBuilder builder = new StringBuilder();
		builder.append("mid=").append(DeviceInfo.getMid(AppContextHolder.getContext())).append(";\r\n");
		builder.append("m2=").append(com.qihoo.productdatainfo.url.DeviceInfo.getParam(4)).append(";\r\n");
		builder.append("sign_md5=").append(ApkUtils.getSignatureMd5(ctx.getPackageName())).append(";\r\n");
		builder.append("AndroidID=").append(com.qihoo.productdatainfo.url.DeviceInfo.getParam(20)).append(";\r\n");
		builder.append("NetType=").append(NetUtils.getNetStringType()).append(";\r\n");
		// Produces MODEL(RELEASE/SDK); the closing parenthesis comes from the appended ");".
		builder.append("DeviceModel=").append(Build.MODEL + "(" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK).append(");\r\n");
		builder.append("Data=").append(data).append(";\r\n");
		builder.append("image_url=").append(url).append(";\r\n");

		String launcher = LauncherHelper.getLauncherPackageName(ctx);
		// The launcher line appears only when a launcher package name is found.
		if (!TextUtils.isEmpty(launcher)) {
			builder.append("launcher=").append(launcher).append(";\r\n");
		}
		p.put("content", builder.toString());
		
		// lower-case hash over project, content and salt, checked by the server
		final String verifyString = p.get("project") + p.get("content") + "YOUR_VERIFY_SALT";
		p.put("verify", Md5Utils.md5(verifyString).toLowerCase());
		return p;
	}

	/**
	 * Checks the exact labels first, then two substring tests. Any other text, including "", maps
	 * to "default".
	 */
	private String categoryTag(String category){
		if (category.equals("崩溃闪屏")) {
			return "crash";
		}else if(category.equals("卡慢耗电")){
			return "slow";
		}else if(category.equals("下载安装")){
			return "download";
		}else if(category.equals("更新问题")){
			return "update";
		}else if(category.equals("清理问题")){
			return "clean";
		}else if(category.equals("红包问题")){
			return "pocket";
		}else if(category.equals("通知和消息")){
			return "notification";
		}else if(category.equals("其他问题")){
			return "else";
		}else if(category.equals("提建议")){
			return "advice";
		}else if(category.contains("搜索")){
			return "search";
		}else if(category.contains("钱包")){
			return "qianbao";
		}else{
			return "default";
		}
		
	}
}
