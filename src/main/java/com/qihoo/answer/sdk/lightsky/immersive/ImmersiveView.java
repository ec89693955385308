/*
 * A placeholder view that reserves the status bar's height in a layout. On KitKat or later,
 * onMeasure takes the width from the parent spec and the height from a cached static value; on
 * older versions it measures like a plain View.
 */
package com.qihoo.answer.sdk.lightsky.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.answer.sdk.utils.DensityUtils;

/**
 * 状态栏占位View
 */
public class ImmersiveView extends View {

    private Context mContext;
    /**
     * Shared by every instance, so the height is computed only by the first view measured; -1
     * marks it as not yet computed.
     */
    private static int sStatusBarHeight = -1;

    public ImmersiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmersiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ImmersiveCompat.isKitKatOrLater()) {
            int height = getStatusBarHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getStatusBarHeight() {
        if (sStatusBarHeight != -1) {
            return sStatusBarHeight;
        }

        sStatusBarHeight = ImmersiveCompat.getStatusBarHeight(mContext);

        // A negative reading falls back to 25dp converted to pixels, and that fallback is cached
        // as if it were a real reading.
        if (sStatusBarHeight < 0) {
            sStatusBarHeight = DensityUtils.dip2px(25.0f);
        }
        return sStatusBarHeight;
    }
}
