/*
 * A two-button dialog with an optional title and message, built from a fixed layout and style as
 * soon as it is constructed. The constructor inflates the layout and looks up the four text views,
 * after which the setters update both the stored strings and the views. Clicking either button
 * notifies the registered listener and then closes the dialog, and each close through dismiss
 * reports onDismiss to the listener first.
 */
package com.qihoo.usershare.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds.ColorIds;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StyleIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

public class CommonDialog extends Dialog implements View.OnClickListener{

	public TextView titleView;
	public TextView contentView;
	public TextView sureButton;
	public TextView cancelButton;
	
	private String title;
	private String content;
	private String sureText;
	private String cancelText;
	private boolean highlighted;	
	
	public CommonDialog(Context context) {
		super(context, StyleIds.CustomDialog);
		this.context = context;
		initLayout();
	}
	Context context;
	
	public void initLayout(){
		setContentView(LayoutIds.dialog_common);
		initViews();
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
	@Override
	public void show() {
	    // Any exception thrown while showing is caught and dropped, so the caller gets no signal
	    // that the dialog did not appear.
	    try {
	        super.show();
	    } catch (Exception e) {
	    }
	}
	
	public void initViews(){
		sureButton = (TextView)findViewById(ViewIds.tv_sure);
		cancelButton = (TextView)findViewById(ViewIds.tv_cancel);
		titleView = (TextView)findViewById(ViewIds.tv_title);
		contentView = (TextView)findViewById(ViewIds.tv_content);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// When run from the constructor, highlighted and the stored strings still hold their
		// defaults, so the colour is not applied, title and content are hidden, and both buttons
		// keep the layout's text.
		if (highlighted) {
			int color = getContext().getResources().getColor(ColorIds.text_pink_bingbing);
			cancelButton.setTextColor(color);
			sureButton.setTextColor(color);
		}
		
		setTitleText(title);
		setContentText(content);
		setSureText(sureText);
		setCancelText(cancelText);
	}
	
	public void setTitleText(String text){
		// Null or empty text hides the title view entirely; the stored title only changes when the
		// view exists.
		if(titleView != null) {
		    this.title = text;
            titleView.setText(text);
            titleView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
		}
	}
	
	public void setContentText(String text){
	    if (contentView != null) {
            this.content = text;
            contentView.setText(text);
            contentView.setVisibility(TextUtils.isEmpty(text)?View.GONE:View.VISIBLE);
        }
	}
	
	public void setCancelText(String text){
	    // Null or empty text is ignored, leaving the button's current label in place.
	    if(!TextUtils.isEmpty(text)){
            this.cancelText = text;
            cancelButton.setText(text);
        }
	}
	
	public void setSureText(String text){
	    if(!TextUtils.isEmpty(text)){
            this.sureText = text;
            sureButton.setText(text);
        }
	}
	
	public abstract static class CommonDialogListener{
		public void onBackPressed2() {}

		public abstract void onSure();

		public abstract void onDismiss(Object obj);

		public abstract void onCancel();
	}
	
	private CommonDialogListener callback = null;
	
	public void setCallback(CommonDialogListener callback){
		this.callback = callback;
	}
	
	@Override
	public void dismiss() {
		// onDismiss always receives null and fires before the window closes.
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
            // Dismissing after onSure means the listener sees onSure and then onDismiss.
            dismiss();
        }else if(id == ViewIds.tv_cancel){
            if(callback != null)
                callback.onCancel();
            dismiss();
        }
	}

    @Override
    public void onBackPressed() {
        // For a cancelable dialog the base handling cancels it, which reaches the dismiss above,
        // so onDismiss is reported before onBackPressed2.
        super.onBackPressed();
        if (callback != null) {
            callback.onBackPressed2();
        }
    }

}
