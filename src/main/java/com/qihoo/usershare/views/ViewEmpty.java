/*
 * An empty-state panel that inflates a shared layout with an icon, a message and an action button,
 * fills itself with it and paints a fixed background colour. Setters change the icon, message and
 * button label on the inflated children. jumpButton is exposed so callers can attach their own
 * click handling.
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

public class ViewEmpty extends RelativeLayout {
	private TextView emptyText;
	private ImageView emptyIcon;
	public TextView jumpButton;
	
	public ViewEmpty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ViewEmpty(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewEmpty(Context context) {
		super(context);
		initView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initView(Context context) {
		View loadingView = View.inflate(context, LayoutIds.common_empty_view, null);
		this.setBackgroundResource(ColorIds.empty_error_bg);
		emptyText = (TextView) loadingView.findViewById(ViewIds.empty_text);
		emptyIcon = (ImageView) loadingView.findViewById(ViewIds.empty_iv);
		jumpButton = (TextView) loadingView.findViewById(ViewIds.jump_btn);
		// The inflated child is added filling the whole panel in both directions.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(loadingView, params);
	}
	
	public void setEmptyIcon(int resourcesId) {
		this.emptyIcon.setImageResource(resourcesId);
	}
	
	public void setEmptyText(String text) {
		this.emptyText.setText(text);
	}
	
	/**
	 * 设置跳转按钮文字 
	 */
	public void setJumpBtnText(String value) {
		this.jumpButton.setText(value);
	}
	
	public void setMarginTop(int margin) {		
		// The cast requires the icon's parent in the layout to be a LinearLayout. The existing
		// params are changed in place, with the left, right and bottom margins set to zero.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)emptyIcon.getLayoutParams();
		if (params != null) {
			params.setMargins(0, margin, 0, 0);
		}		
	}
}
