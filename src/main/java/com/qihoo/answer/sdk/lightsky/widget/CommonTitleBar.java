/*
 * Title bar for pages, with a back arrow, a title and a progress bar, looked up from the inflated
 * layout in onFinishInflate. A click on the back arrow or the title goes to onClick. There the
 * back arrow finishes the hosting activity unless custom handling is turned on, and the click is
 * then passed on to any listener that was set. setProgress shows the bar below 100 and hides it at
 * 100 or more.
 */
package com.qihoo.answer.sdk.lightsky.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.answer.sdk.ResourceIds.ViewIds;

/**
 * 通用标题栏控件
 *
 */
public class CommonTitleBar extends RelativeLayout implements View.OnClickListener {
    private TextView titleText;
    private ImageView leftBackButton;
    private View titleBar;
    // 默认点击返回按钮，关闭页面
    private boolean customLeftBackClick = false;
    private OnClickListener titleBarListener;
    private ProgressBar progressBar;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are found only after inflation, so an instance built in code without children
     * leaves them null; setTitle and setProgress check for that.
     */
    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomLeftBackClick(boolean customLeftBackClick) {
        this.customLeftBackClick = customLeftBackClick;
    }

    public void setTitleBarListener(OnClickListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The activity is finished only if the context is an Activity that is not already
        // finishing, which avoids a second finish().
        if (!customLeftBackClick && ViewIds.title_bar_left_back == id) {
            if (getContext() instanceof Activity && !((Activity)getContext()).isFinishing()) {
                ((Activity)getContext()).finish();
            }
        }
        // The external listener gets every click, including a back click that has already finished
        // the activity.
        if (null != titleBarListener) {
            titleBarListener.onClick(v);
        }
    }

    public void setTitle(String title) {
        if (null != titleText) {
            titleText.setText(title);
        }
    }

    private void initViews() {
        titleBar = findViewById(ViewIds.common_title_bar);
        leftBackButton = (ImageView) findViewById(ViewIds.title_bar_left_back);
        titleText = (TextView) findViewById(ViewIds.title_bar_title);

        leftBackButton.setOnClickListener(this);
        titleText.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(ViewIds.webview_progressbar);

    }

    /**
     * 99 sets the bar to 99 and shows it, while 100 or more hides it without updating the value.
     */
    public void setProgress(int progress) {
        if (null == progressBar) {
            return;
        }
        if (progress < 100) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

}
