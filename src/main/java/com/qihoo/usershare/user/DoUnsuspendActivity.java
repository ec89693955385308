package com.qihoo.usershare.user;

import android.os.Bundle;

import com.qihoo.usershare.util.UserInfoManager;

/**
 * The unfreeze form opened from a login that the server refused with 1147 (account frozen). On
 * leaving after a successful unfreeze (which signs the account in) it reports result 2201 to the
 * login page.
 */
public class DoUnsuspendActivity extends SuspendActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("status", "unfreeze");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		if (UserInfoManager.isLoggedIn()) {
			setResult(2201);
		}
		super.finish();
	}
}
