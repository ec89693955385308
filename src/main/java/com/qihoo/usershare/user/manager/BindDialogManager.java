/*
 * Shows a two-button confirmation dialog and reports the user's choice to a caller-supplied
 * listener. Each show builds a new CommonDialog. updateButtons then sets the title, the text, and
 * the labels and visibility of both buttons according to the BindType. The shared click listener
 * dismisses the dialog before calling onConfirm or onCancel on the listener stored by that show.
 */
package com.qihoo.usershare.user.manager;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.qihoo.usershare.AppResourceIds.DrawableIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.views.CommonDialog;

public class BindDialogManager {
	public enum BindType {
		GoBind, UnBind, UnBindSuc, BindFail, Logout, UnBindFail, RegisterFail
	};

	public static interface BindDialogListener {
		public void onConfirm();

		public void onCancel();
	}

	public CommonDialog dialogView;
	private Context context;

	public BindDialogManager(Context context) {
		this.context = context;
	}

	/**
	 * Every handled click dismisses the dialog first, so a listener that opens another dialog does
	 * so after this one is gone. A root_layout click only closes the dialog and calls no listener
	 * method.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ViewIds.root_layout) {
				dismiss();
			} else if (id == ViewIds.tv_cancel) {
				dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			} else if (id == ViewIds.tv_sure) {
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		}
	};

	public BindDialogListener listener;

	/**
	 * Building a new CommonDialog on every call means no label, visibility or background set for
	 * an earlier type carries over. The previous dialog object is replaced in dialogView, so
	 * dismiss afterwards reaches only the newest one. Touching outside cancels the dialog without
	 * reaching either callback.
	 */
	public void show(BindType type, String title, String content, BindDialogListener listener) {
		this.listener = listener;
		dialogView = new CommonDialog(context);
		updateButtons(type, title, content);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.show();
	}

	private void updateButtons(BindType type, String title, String content) {
		dialogView.cancelButton.setOnClickListener(clickListener);
		dialogView.sureButton.setOnClickListener(clickListener);
		
		dialogView.setTitleText(title);
		dialogView.setContentText(content);
		
		// GoBind is the only type that changes the sure button background; the other types keep
		// the layout's default.
		if (type == BindType.GoBind) {
			dialogView.cancelButton.setText("直接退出");
			dialogView.cancelButton.setVisibility(View.VISIBLE);
			dialogView.sureButton.setBackgroundResource(DrawableIds.round4_blue_btn_bg_selector);
			dialogView.sureButton.setText("确定");
			dialogView.sureButton.setVisibility(View.VISIBLE);
		} else if (type == BindType.UnBind) {
			dialogView.cancelButton.setText("取消");
			dialogView.cancelButton.setVisibility(View.VISIBLE);
			dialogView.sureButton.setText("解绑");
			dialogView.sureButton.setVisibility(View.VISIBLE);
		} else if (type == BindType.UnBindSuc || type == BindType.BindFail) {
			dialogView.cancelButton.setText("我知道了");
			dialogView.cancelButton.setVisibility(View.VISIBLE);
			dialogView.sureButton.setVisibility(View.GONE);
		} else if (type == BindType.Logout) {
			dialogView.cancelButton.setText("取消");
			dialogView.cancelButton.setVisibility(View.VISIBLE);
			dialogView.sureButton.setText("退出");
			dialogView.sureButton.setVisibility(View.VISIBLE);
		} else if(type == BindType.UnBindFail){
			dialogView.cancelButton.setText("取消");
			dialogView.cancelButton.setVisibility(View.VISIBLE);
			dialogView.sureButton.setText("确定");
			dialogView.sureButton.setVisibility(View.VISIBLE);
		} else if(type == BindType.RegisterFail){
			dialogView.cancelButton.setText("取消");
			dialogView.cancelButton.setVisibility(View.VISIBLE);
			dialogView.sureButton.setText("立即登录");
			dialogView.sureButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Does nothing before the first show or once the dialog is already hidden.
	 */
	public void dismiss() {
		if (dialogView != null && dialogView.isShowing()) {
			dialogView.dismiss();
		}
	}
}
