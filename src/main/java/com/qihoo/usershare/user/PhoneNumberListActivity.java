/*
 * Shows a list page and a search page in a ViewFlipper and returns the PhoneNumberBean the user
 * picks. Both pages report through PhoneNumberCallback: onStatus closes the activity or switches
 * pages, and onResult finishes with the bean under "bean".
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.manager.PhoneNumberCallback;
import com.qihoo.usershare.views.PhoneNumberListView;
import com.qihoo.usershare.views.PhoneNumberSearchView;

public class PhoneNumberListActivity extends BaseFragmentActivity implements PhoneNumberCallback {

	private ViewFlipper viewFlipper;
	private PhoneNumberListView firstPage;
	private PhoneNumberSearchView secondPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppResourceIds.LayoutIds.phonenumberlistactivity);
		viewFlipper = (ViewFlipper) findViewById(AppResourceIds.ViewIds.phonenumberlistactivity_viewflipper);
		
		// Both pages get this activity as context and as their callback; child 0 is the list and
		// child 1 is the search page.
		firstPage = new PhoneNumberListView(this, this);
		secondPage = new PhoneNumberSearchView(this, this);
		
		viewFlipper.addView(firstPage.getView(), 0);
		viewFlipper.addView(secondPage.getView(), 1);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (null != firstPage) {
			// Runs on every start, not only the first, so the list page is shown again after the
			// activity returns from the background.
			firstPage.onShow();
		}
	}
	
	@Override
	protected void onResume() {
		if (null != firstPage) {
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The list page is released and the search page's worker stopped before super.onDestroy.
		if (null != firstPage) {
			firstPage.release();
		}
		if (null != secondPage) {
			secondPage.releaseWorker();
		}
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStatus(int status) {
		// Status 0 closes the activity, 1 goes to the list and 2 goes to search. The search page
		// receives the list page's country list only when flipping from page 0; other status
		// values are ignored.
		if (status == 0) { //关闭
			finish();
		} else if (status == 1) { //到第一页
			if (viewFlipper.getDisplayedChild() == 1) {
				viewFlipper.setDisplayedChild(0);
			}
		} else if (status == 2) { //到第二页
			if (viewFlipper.getDisplayedChild() == 0) {
				viewFlipper.setDisplayedChild(1);
				if (null != firstPage && null != secondPage) {
					secondPage.showResults(firstPage.getCountryList());
				}
			}
		}
	}

	@Override
	public void onResult(PhoneNumberBean countryBean, int resultCode,
			int requestCode) {
		// The chosen bean goes under "bean" with RESULT_OK; resultCode and requestCode are not
		// used.
		Intent intent = new Intent();
		intent.putExtra("bean", countryBean);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
