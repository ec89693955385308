package com.qihoo.usershare.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

/**
 * Loading overlay on a dark background with a line of text under the spinner.
 */
public class BlackBGViewLoading extends RelativeLayout {

    private TextView loadingText;

    public BlackBGViewLoading(Context context) {
        super(context);
        initView(context);
    }

    public BlackBGViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, LayoutIds.black_bg_loading_view, this);
        loadingText = (TextView) findViewById(ViewIds.black_loading_text);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
