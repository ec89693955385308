/*
 * A FrameLayout that moves its content up when the soft keyboard covers the lower part of the
 * window. While the view is attached, a global-layout listener reads the bottom of the visible
 * window frame on each layout pass. adjustForKeyboard compares that bottom with the root view's
 * height and sets a negative top margin equal to the covered height. It pins the layout's height
 * to the screen height, so the content slides up instead of shrinking.
 */
package com.qihoo.answer.sdk.answer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.qihoo.answer.sdk.utils.DensityUtils;

public class AnswerViewLayout extends FrameLayout {

    /**
     * Bottom edge seen on the last adjustment; it starts at 0, so the first layout pass with a
     * nonzero bottom always adjusts.
     */
    private int lastVisibleBottom;
    private int screenHeight;

    public AnswerViewLayout(Context context) {
        super(context);
        screenHeight = DensityUtils.getDisplayMetrics().heightPixels;
    }

    public AnswerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = DensityUtils.getDisplayMetrics().heightPixels;
    }

    public AnswerViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenHeight = DensityUtils.getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getViewTreeObserver() != null) {
            // API 16 added removeOnGlobalLayoutListener; older versions only have
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16) {
                getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            adjustForKeyboard();
        }
    };

    private void adjustForKeyboard() {
        int visibleBottom = getVisibleBottom();
        if (visibleBottom == lastVisibleBottom) {
            return;
        }
        if (getRootView() == null) {
            return;
        }
        int totalHeight = getRootView().getHeight();
        int keyboardHeight = totalHeight - visibleBottom;
        // Requires the parent to supply FrameLayout.LayoutParams, otherwise the cast throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Example: root height 1920 and visible bottom 1100 give 820, which is above 480, so
        // topMargin becomes -820; a small gap such as 100 stays below the quarter and resets the
        // margin to 0.
        if (keyboardHeight > totalHeight / 4) {
            params.topMargin = -keyboardHeight;
        } else {
            params.topMargin = 0;
        }
        params.height = screenHeight;
        requestLayout();
        // Stored after requestLayout, so the layout pass this triggers sees the same bottom and
        // returns early instead of adjusting again.
        lastVisibleBottom = visibleBottom;
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
