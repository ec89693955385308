/*
 * An error-state panel that inflates a shared error layout with an icon, a message and a refresh
 * button, fills itself with it and uses the same background colour as the empty-state panel. Only
 * the message has a setter; refreshButton is public so callers attach their own click handling.
 */
package com.qihoo.usershare.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds.ColorIds;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

public class ViewError extends RelativeLayout {
	private TextView errorText;
	private ImageView errorIcon;
	public TextView refreshButton;
	
	public ViewError(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ViewError(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewError(Context context) {
		super(context);
		initView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initView(Context context) {
		View loadingView = View.inflate(context, LayoutIds.common_error_view, null);
		this.setBackgroundResource(ColorIds.empty_error_bg);
		errorText = (TextView) loadingView.findViewById(ViewIds.error_tv);
		errorIcon = (ImageView) loadingView.findViewById(ViewIds.error_iv);
		refreshButton = (TextView) loadingView.findViewById(ViewIds.refresh_btn);
		// The inflated view is added filling the whole panel in both directions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		addView(loadingView, params);
	}
	
	/**
	 * 设置错误提醒文字模块信息
	 */
	public void setErrorText(String text) {
		// Passing null clears the message, since TextView treats null text as empty.
		this.errorText.setText(text);
	}
}
