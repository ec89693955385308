/*
 * A single-button confirmation dialog whose title and message stay hidden until text is supplied.
 * The constructor inflates the layout and wires only the confirm button to this click handler.
 * Confirming calls onSure on the listener and then dismisses, and every dismiss reports onDismiss
 * with a null argument first.
 */
package com.qihoo.usershare.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StyleIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

public class ConfirmDialog extends Dialog implements View.OnClickListener{

	public TextView titleView;
	public TextView contentView;
	public TextView sureButton;
	
	private String title;
	private String content;
	
	public ConfirmDialog(Context context) {
		super(context, StyleIds.CustomDialog);
		this.context = context;
		initLayout();
	}
	Context context;
	
	public void initLayout(){
		setContentView(LayoutIds.dialog_common_confirm);
		initViews();
	}
	
	public void initViews(){
		sureButton = (TextView)findViewById(ViewIds.tv_sure);
		titleView = (TextView)findViewById(ViewIds.tv_title);
		sureButton.setOnClickListener(this);
		contentView = (TextView)findViewById(ViewIds.tv_content);
		// Both text areas start hidden; only a non-empty call to setTitleText or setContentText
		// shows them.
		contentView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
	}
	
	public void setTitleText(String text){
		// The title is stored even when the view lookup failed; null or empty text hides the view
		// again.
		this.title = text;
		if(titleView != null){
			titleView.setText(text);
		}
		if(TextUtils.isEmpty(text)){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
		}
	}

	
	public void setContentText(String text){
		this.content = text;
		if(contentView != null){
			contentView.setText(text);
		}
		if(TextUtils.isEmpty(text)){
			contentView.setVisibility(View.GONE);
		}else{
			contentView.setVisibility(View.VISIBLE);
		}
	}
	

	
	public void setSureText(String text){
		// Unlike the text setters there is no empty check here: the label is replaced with
		// whatever is passed.
		sureButton.setText(text);
	}
	

	@Override
	public void show() {
		super.show();
	}
	
	public interface ConfirmListener{
		public void onSure();
		public void onCancel();

		public void onDismiss(Object obj);
	}
	
	private ConfirmListener callback = null;
	
	public void setCallback(ConfirmListener callback){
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
		int id = v.getId();
		if(id == ViewIds.tv_sure){
			//关闭就行
			if(callback != null)
				callback.onSure();
            dismiss();
        }else if(id == ViewIds.tv_cancel){
            if(callback != null)
                callback.onCancel();
            dismiss();
        }
	}

}
