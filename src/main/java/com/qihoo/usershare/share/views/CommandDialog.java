package com.qihoo.usershare.share.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.share.ShareCommand;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.views.CommonDialog;

/**
 * Shows a share command (椒口令) and copies it to the clipboard on confirm, so it can be pasted
 * into another app.
 */
public class CommandDialog extends CommonDialog {

	public CommandDialog(Context context) {
		super(context);
	}

	public static CommandDialog create(final Context context, final String text) {
		CommandDialog dialog = new CommandDialog(context);
		dialog.setTitleText("\u6912\u53e3\u4ee4");
		dialog.setContentText(text);
		dialog.setSureText("\u590d\u5236");
		dialog.setCallback(new CommonDialogListener() {
			@Override
			public void onSure() {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("\u6912\u53e3\u4ee4", text));
				ShareCommand.saveShareCommand(text);
				ToastUtils.showToastById(context, AppResourceIds.StringIds.TKN_copy_link_msg);
			}

			@Override
			public void onDismiss(Object obj) {
			}

			@Override
			public void onCancel() {
			}
		});
		return dialog;
	}
}
