/*
 * A one-button tip dialog whose theme and layout are chosen by the caller. Nothing is inflated in
 * the constructor; the layout is set and views are bound in onCreate, which runs when the dialog
 * is first shown, so the view fields stay null before that. The confirm button calls onConfirm and
 * then dismisses, while an optional close icon only dismisses.
 */
package com.qihoo.usershare.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds.ViewIds;

public class TipDialog extends Dialog implements View.OnClickListener{

	public TextView okButton;
	TextView titleView;
	TextView contentView;
	public ImageView closeIcon;
	private String title;
	private String content;
	
	public TipDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		this.context = context;
		this.layoutId = layoutId;
	}
	Context context;
	int layoutId;
	
	
	public void bindViews(){
		okButton = (TextView)findViewById(ViewIds.dlg_ok);
		titleView = (TextView)findViewById(ViewIds.dlg_title0);
		contentView = (TextView)findViewById(ViewIds.black_loading_text);
		if(!TextUtils.isEmpty(title) && titleView != null){
			titleView.setText(title);
		}
		
		if(!TextUtils.isEmpty(content) && contentView != null){
			contentView.setText(content);
		}
		
		if(okButton != null){
			okButton.setOnClickListener(this);
		}
		
		// closeIcon is never looked up here, so it only gets a click listener if a caller assigns
		// it before the dialog is first shown.
		if(closeIcon != null){
			closeIcon.setOnClickListener(this);
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		bindViews();
	}
	
	public interface DialogCallback{
		public void onConfirm();
		public void onDismiss(Object obj);
	}
	
	private DialogCallback callback = null;
	
	public void setCallback(DialogCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void dismiss() {
		if(callback != null){
			callback.onDismiss(null);
		}
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == ViewIds.dlg_ok){
			//关闭就行
			if(callback != null)
				callback.onConfirm();
            dismiss();
        } else if(closeIcon != null && v == closeIcon){
            dismiss();
        }
		
	}

}
