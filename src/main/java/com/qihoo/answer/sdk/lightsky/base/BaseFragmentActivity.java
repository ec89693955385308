/*
 * Adds an optional ScrollbackLayout to the activity's content and hooks into the activity
 * lifecycle. Each setContentView override applies the scrollbackEnabled flag again, so the layout
 * is inflated and attached after content exists. The exclude-view methods pass views on to the
 * layout once it exists.
 */
package com.qihoo.answer.sdk.lightsky.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.lightsky.widget.ScrollbackLayout;
import com.qihoo.answer.sdk.utils.LeakUtils;

public abstract class BaseFragmentActivity extends BaseActivityForActivityResult {

    protected final String tag = "BaseFragmentActivity";

    protected ScrollbackLayout scrollBackLayout;
    /**
     * Defaults to true, so the first setContentView creates the layout unless a subclass turned
     * scrollback off before that.
     */
    private boolean scrollbackEnabled = true;

    public void setScrollbackEnabled(boolean enable) {
        scrollbackEnabled = enable;
        // The layout is inflated at most once. Turning scrollback off later only disables it and
        // keeps the instance.
        if (scrollbackEnabled && null == scrollBackLayout) {
            scrollBackLayout = (ScrollbackLayout) LayoutInflater.from(this).inflate(ResourceIds.LayoutIds.answer_sdk_base, null);
            scrollBackLayout.attachToActivity(this);
        }

        if (null != scrollBackLayout) {
            scrollBackLayout.setScrollbackEnable(scrollbackEnabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeHook();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseHook();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LeakUtils.fixLeak(this);
        // onTaskRootDestroy runs only when this activity was the root of its task. Its default
        // body is empty, for subclasses to override.
        if (isTaskRoot()) {
            onTaskRootDestroy();
        }
    }

    protected void onTaskRootDestroy() {

    }

    private void onResumeHook() {
    }

    private void onPauseHook() {
    }

    @Override
    public void setContentView(int contentViewId) {
        super.setContentView(contentViewId);
        setScrollbackEnabled(scrollbackEnabled);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        setScrollbackEnabled(scrollbackEnabled);
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(contentView, layoutParams);
        setScrollbackEnabled(scrollbackEnabled);
    }

    public void addScrollBackExcludeView(View view) {
        // Does nothing while scrollback has never been enabled, because the layout is still null.
        if (null != scrollBackLayout) {
            scrollBackLayout.addExcludeView(view);
        }
    }

    public void removeScrollBackExcludeView(View view) {
        if (null != scrollBackLayout) {
            scrollBackLayout.removeExcludeView(view);
        }
    }
}
