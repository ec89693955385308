/*
 * Shows the unfreeze tip page, titled "解冻账号", and keeps the incoming "mobile" extra. Tapping the
 * unsuspend button opens SuspendActivity with status "unfreeze", where the password row and the
 * unsuspend button appear, then finishes this page.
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
 *  开始解冻账号信息提示
 *
 */
public class UnsuspendTipActivity extends BaseFragmentActivity implements OnClickListener {
	private TopBarView topBar;
	private Button submitBtn;
	private String mobile;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.btn_unsuspend_account) {
			Intent intent = new Intent(this, SuspendActivity.class);
			intent.putExtra("status", "unfreeze");
			// The number is forwarded only when non-empty; SuspendActivity then uses it to decide
			// whether the number field can be edited.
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
		setContentView(LayoutIds.activity_start_unsuspend_account);
		mobile = getIntent().getStringExtra("mobile");
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(ViewIds.actionbar_view_layout);
		topBar.titleView.setText("解冻账号");
		submitBtn = (Button) findViewById(ViewIds.btn_unsuspend_account);
		submitBtn.setOnClickListener(this);
	}
}
