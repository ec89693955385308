/*
 * A full-size transparent overlay holding an animated loading image from a shared layout. The
 * animation starts each time the view is attached to a window and stops when it is detached. In
 * the layout editor nothing is inflated, so the animation stays null and the attach and detach
 * hooks do nothing.
 */
package com.qihoo.usershare.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

public class ViewLoading extends RelativeLayout {
    private AnimationDrawable loadingAnimation;
	
	public ViewLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, 0);
	}

	public ViewLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, 0);
	}

	public ViewLoading(Context context) {
		super(context);
		initView(context, 0);
	}

	public ViewLoading(Context context, int style) {
		super(context);
		initView(context, 0);
	}
	
	private void initView(Context context, int theme) {
		if (!isInEditMode()) {
	        this.setBackgroundResource(android.R.color.transparent);
	        
	        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        ViewGroup loadingView = (ViewGroup) View.inflate(context, LayoutIds.common_loading_view, null);
	        
	        ImageView animImg = (ImageView) loadingView.findViewById(ViewIds.loading_anim);
	        // The image's drawable must be an AnimationDrawable, or this cast fails during
	        // construction.
	        loadingAnimation = (AnimationDrawable) animImg.getDrawable();
	        
	        this.addView(loadingView, params);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Because it restarts on every attach, a view that is removed and added again resumes
		// animating.
		if (loadingAnimation != null) {			
			loadingAnimation.start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (loadingAnimation != null) {			
			loadingAnimation.stop();
		}
	}
}
