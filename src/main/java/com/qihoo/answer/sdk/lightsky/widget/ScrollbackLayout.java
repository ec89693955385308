package com.qihoo.answer.sdk.lightsky.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back container: it takes the activity's content, and a drag to the right that starts at
 * the left edge moves the page; released beyond a third of the width it finishes the activity.
 */
public class ScrollbackLayout extends FrameLayout {

    private Activity activity;
    private View contentView;
    private boolean scrollbackEnable = true;
    private final List<View> excludeViews = new ArrayList<View>();
    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float downY;
    private boolean dragging;

    public ScrollbackLayout(Context context) {
        this(context, null);
    }

    public ScrollbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (context.getResources().getDisplayMetrics().density * 24 + 0.5f);
    }

    /**
     * Moves the decor view's first child into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null) {
            return;
        }
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void setScrollbackEnable(boolean enable) {
        scrollbackEnable = enable;
    }

    public void addExcludeView(View view) {
        if (view != null && !excludeViews.contains(view)) {
            excludeViews.add(view);
        }
    }

    public void removeExcludeView(View view) {
        excludeViews.remove(view);
    }

    private boolean inExcludeView(float x, float y) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : excludeViews) {
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollbackEnable || contentView == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = Math.abs(event.getY() - downY);
                if (downX <= edgeSize && dx > touchSlop && dx > dy
                        && !inExcludeView(event.getRawX(), event.getRawY())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || contentView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(Math.max(0, event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (contentView.getTranslationX() > getWidth() / 3f && activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    contentView.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
