/*
 * Shows two options that each open a tip screen, SuspendTipActivity or UnsuspendTipActivity,
 * passing on the "mobile" extra when present. onCreate reads that extra before initViews sets the
 * title and wires the click listeners.
 */
package com.qihoo.usershare.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.views.TopBarView;

public class HuajiaoSafetyCenter extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout suspendLayout;
    private RelativeLayout unsuspendLayout;
    private String mobile;

    private TopBarView topBar;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both branches start the next screen and then finish this one, so Back from the tip
        // screen does not return here.
        if(id == AppResourceIds.ViewIds.layout_suspend_accout) {
            Intent intent = new Intent(this, SuspendTipActivity.class);
            if(!TextUtils.isEmpty(mobile)){
                intent.putExtra("mobile", mobile);
            }
            this.startActivity(intent);
            finish();
        } else if(id == AppResourceIds.ViewIds.layout_unsuspend_accout) {
            Intent intent = new Intent(this, UnsuspendTipActivity.class);
            if(!TextUtils.isEmpty(mobile)){
                intent.putExtra("mobile", mobile);
            }
            this.startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.LayoutIds.activity_huajiao_safety_center);
        // Read before initViews; when it is null or empty no extra is passed on.
        mobile = getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化界面
     **/
    private void initViews() {
        // The top bar's title view gets fixed text here.
        topBar = (TopBarView) findViewById(AppResourceIds.ViewIds.actionbar_view_layout);
        topBar.titleView.setText("示例安全中心");

        suspendLayout = (RelativeLayout) findViewById(AppResourceIds.ViewIds.layout_suspend_accout);
        suspendLayout.setOnClickListener(this);

        unsuspendLayout = (RelativeLayout) findViewById(AppResourceIds.ViewIds.layout_unsuspend_accout);
        unsuspendLayout.setOnClickListener(this);

    }
}
