/*
 * Shows the freeze warning page, titled "冻结账号", and keeps the incoming "mobile" extra. Tapping the
 * suspend button opens SuspendActivity with status "freeze", which shows the suspend button and
 * asks only for the number and SMS code, then finishes this page.
 */
package com.qihoo.usershare.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.views.TopBarView;

/**
 *  开始冻结账号信息提示
 *
 */
public class SuspendWarningActivity extends BaseFragmentActivity implements OnClickListener {
	private TopBarView topBar;
	private Button submitBtn;
	private String mobile;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btn_suspend_account) {
			Intent intent = new Intent(this, SuspendActivity.class);
			intent.putExtra("status", "freeze");
			// SuspendActivity treats "login" as an editable number field and any other value as a
			// fixed number.
			if (!TextUtils.isEmpty(mobile)) {
				intent.putExtra("mobile", mobile);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_warning_suspend_account);
		mobile = getIntent().getStringExtra("mobile");
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(ViewIds.actionbar_view_layout);
		topBar.titleView.setText("冻结账号");
		submitBtn = (Button) findViewById(ViewIds.btn_suspend_account);
		submitBtn.setOnClickListener(this);
	}
}
