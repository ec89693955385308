package com.qihoo.usershare.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

/**
 * Title bar of the account pages: back button (top_bar_left_btn), title, right button
 * (top_bar_right_btn) and bottom line. Pages set their own click listeners on the buttons and tell
 * them apart by id.
 */
public class TopBarView extends RelativeLayout {

    public TextView titleView;
    public View leftButton;
    public TextView rightButton;
    public View bottomLine;

    public TopBarView(Context context) {
        super(context);
        initView(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, LayoutIds.top_bar, this);
        titleView = (TextView) findViewById(ViewIds.top_bar_center_top_tv);
        leftButton = findViewById(ViewIds.top_bar_left_btn);
        rightButton = (TextView) findViewById(ViewIds.top_bar_right_btn);
        bottomLine = findViewById(ViewIds.line_bingbing);
    }
}
