/*
 * Shows the thank-you dialog after a successful submission in a separate BaseDialogActivity, then
 * finishes the feedback activity once that dialog closes. showTipDialog starts the dialog activity
 * from the application context and passes a ResultReceiver and a new host as extras. The host's
 * createDialog then builds the CommonDialog. Each close path (either button or a dismissal)
 * finishes the dialog activity and sends RESULT_OK through the receiver, whose handler finishes
 * the calling activity.
 */
package com.qihoo.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.view.WindowManager;

import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.feedback.basedialog.BaseDialogActivity;
import com.qihoo.utils.AppContextHolder;

/**
 * The host has no fields, so it can cross the intent as a Parcelable without carrying any state.
 */
public class FeedbackTipDialogHost implements Parcelable, BaseDialogActivity.DialogHost {

	public FeedbackTipDialogHost() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public Dialog createDialog(BaseDialogActivity activity) {
		return buildDialog(activity);
	}

	public static void showTipDialog(final Activity activity) {
		Intent intent = new Intent(AppContextHolder.getContext(), BaseDialogActivity.class);
		// With a null handler, onReceiveResult runs on whichever thread calls send.
		ResultReceiver resultReceiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				switch (resultCode) {
					case Activity.RESULT_OK:
						// Only RESULT_OK finishes the caller; any other code is ignored.
						if (activity != null) {
							activity.finish();
						}
						break;
				}
			}
		};
		intent.putExtra("FeedbackResultReceiver", resultReceiver);
		intent.putExtra(BaseDialogActivity.EXTRA_DIALOG_HOST, new FeedbackTipDialogHost());
		// NEW_TASK is required because an application context, not an activity, starts the dialog
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		AppContextHolder.getContext().startActivity(intent);
	}

	/**
	 * Called from both button listeners and from the dismiss listener.
	 */
	private void notifyResult(ResultReceiver resultReceiver) {
		resultReceiver.send(Activity.RESULT_OK, null);
	}

	public CommonDialog buildDialog(final BaseDialogActivity activity) {
		// Forces the window out of fullscreen so the status bar stays visible behind the dialog.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// The receiver is read from the same extra key that showTipDialog writes.
		final ResultReceiver resultReceiver = activity.getIntent().getParcelableExtra("FeedbackResultReceiver");
		CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(activity);
		dialogBuilder.setButtonListener(new CommonDialog.ButtonListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog) {
				activity.finish();
				notifyResult(resultReceiver);
			}

			@Override
			public void onNegativeClick(DialogInterface dialog) {
				activity.finish();
				notifyResult(resultReceiver);
			}
		});
		dialogBuilder.setTitle((CharSequence) "感谢反馈");
		dialogBuilder.setContent((CharSequence) "您的反馈已经提交成功，请保持通信通畅，稍后我们可能会联系您，感谢您的支持！");
		dialogBuilder.setPositiveText("知道了");
		dialogBuilder.hidePositiveButton();
		CommonDialog dialog = dialogBuilder.create();
		// Covers closes that go around the buttons, so these still finish the activity and report
		// back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
				notifyResult(resultReceiver);
			}
		});
		return dialog;
	}

	@Override
	public void onResult(int resultCode) {
	}

	public static final Parcelable.Creator<FeedbackTipDialogHost> CREATOR = new Parcelable.Creator<FeedbackTipDialogHost>() {
		@Override
		public FeedbackTipDialogHost[] newArray(int size) {
			return new FeedbackTipDialogHost[size];
		}

		@Override
		public FeedbackTipDialogHost createFromParcel(Parcel source) {
			return new FeedbackTipDialogHost();
		}
	};
}
