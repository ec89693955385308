/*
 * Shows a full-width dialog with a captcha image and a text field. It hands the typed code to a
 * listener on confirm, or notifies the listener when the image is tapped. show inflates the layout
 * and binds the views, so loadCodeImage, clearInput and the confirm-button logic rely on show
 * having run first. A text watcher keeps the code field in step with the input and enables confirm
 * only for non-blank text.
 */
package com.qihoo.usershare.user.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StyleIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.util.DisplayUtil;
import com.valtano.imageloader.ImageLoaderHelper;

public class ValidateCodeDialog {
	public Dialog dialog;
	private String code;

	public static interface ValidateCodeListener {
		public void onConfirm(String code);

		public void onRefresh();
	}

	private ImageView codeImage;
	private Button confirmButton;
	private EditText codeInput;
	private Context context;

	public ValidateCodeDialog(Context context) {
		this.context = context;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit, so code mirrors the field's current text, including leading and
			// trailing spaces.
			code = s.toString();
			updateConfirmButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ViewIds.root_layout) {
				// 点击根布局不做处理
			} else if (id == ViewIds.code_iv) {
				// The dialog itself does not reload the image; a new image is loaded only through
				// loadCodeImage.
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (id == ViewIds.right_btn) {
				if (listener != null) {
					// Passes the untrimmed text, and the dialog stays open until dismiss is
					// called.
					listener.onConfirm(code);
				}
			}
		}
	};

	public ValidateCodeListener listener;

	public void show(String url, ValidateCodeListener listener) {
		this.listener = listener;
		dialog = new Dialog(context, StyleIds.MMTheme_DataSheet);
		View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_validate_code_view, null);
		bindViews(url, dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Widens the window to the screen width after setContentView, reading the attribute set
		// and writing it back whole.
		layoutParams.width = DisplayUtil.getScreenWidth();
		window.setAttributes(layoutParams);
		// The keyboard request waits for onShow, when the window holding codeInput is on screen,
		// instead of running before dialog.show().
		dialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(codeInput,
						InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();
	}

	public void loadCodeImage(String url) {
		// An empty or null url leaves the current image in place. Otherwise this needs the
		// codeImage bound in show, so call it only after show.
		if (!TextUtils.isEmpty(url)) {
			// 加上随机数
			if (url.contains("?")) {
				// A url without a query gets ?rand=N appended, and one that already has a query
				// gets &rand=N, where N is milliseconds since boot. Each call therefore requests a
				// distinct address.
				url += "&rand=" + SystemClock.uptimeMillis();
			} else {
				url += "?rand=" + SystemClock.uptimeMillis();
			}
			ImageLoaderHelper.setImageByUrl(codeImage, url);
		}
	}

	private void bindViews(String url, View dialogView) {
		dialogView.findViewById(ViewIds.root_layout).setOnClickListener(clickListener);
		confirmButton = (Button) dialogView.findViewById(ViewIds.right_btn);
		confirmButton.setOnClickListener(clickListener);

		codeImage = (ImageView) dialogView.findViewById(ViewIds.code_iv);
		if (!TextUtils.isEmpty(url)) {
			// 加上随机数
			if (url.contains("?")) {
				// Same rand suffix as in loadCodeImage, applied to the first image.
				url += "&rand=" + SystemClock.uptimeMillis();
			} else {
				url += "?rand=" + SystemClock.uptimeMillis();
			}
			ImageLoaderHelper.setImageByUrl(codeImage, url);
		}
		codeImage.setOnClickListener(clickListener);

		codeInput = (EditText) dialogView.findViewById(ViewIds.code_et);
		// The watcher is attached after confirmButton is assigned, because updateConfirmButton
		// dereferences confirmButton on the first edit.
		codeInput.addTextChangedListener(textWatcher);
	}

	public void clearInput() {
		if (codeInput != null) {
			// Setting null empties the field and fires the watcher, so code becomes empty and the
			// confirm button is disabled.
			codeInput.setText(null);
		}
	}

	private void updateConfirmButton() {
		// Whitespace-only input, such as three spaces, trims to empty and keeps the button
		// disabled.
		if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
	}

	public void dismiss() {
		// Does nothing before show or when the dialog is already hidden.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
