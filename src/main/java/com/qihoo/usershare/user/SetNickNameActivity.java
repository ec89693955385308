/*
 * Keeps the user on a nickname screen until a nickname is accepted, with both back paths disabled.
 * A watcher keeps nickname in step with the field and strips a trailing newline. Tapping complete
 * rejects an empty value, shows loading and sends {"nickname": value} through UserInfoManager's
 * requestPasswordReset. Replies, including errors forwarded by onError, are handled in onSuccess:
 * type 6 with errno 0 finishes with RESULT_OK, and other errnos show toasts.
 */
package com.qihoo.usershare.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity of setting the user's nickname
 */
public class SetNickNameActivity extends BaseFragmentActivity
		implements View.OnClickListener, RequestCallback<UserBean> {
	private View loadingView;
	private TextView completeTv;

	private EditText signatureEt;
	private String nickname;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_nickname);

		initViews();
	}

	private void initViews() {
		this.loadingView = findViewById(ViewIds.loading_view);
		hideLoading();

		// The back image is hidden, matching the disabled onBackPressed.
		findViewById(ViewIds.img_back).setVisibility(View.GONE);
		completeTv = (TextView) findViewById(ViewIds.tv_complete);
		completeTv.setOnClickListener(this);

		signatureEt = (EditText) findViewById(ViewIds.edit_signture);
		signatureEt.addTextChangedListener(nicknameWatcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private TextWatcher nicknameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			nickname = charSequence.toString();
		}

		// Only the last character is checked, so "abc\n" becomes "abc" while a newline inside
		// pasted text stays. The delete fires the watcher again, so onTextChanged stores the text
		// without the newline.
		@Override
		public void afterTextChanged(Editable editable) {
			String contents = editable.toString();
			int len = contents.length();
			if (len > 0) {
				if (contents.charAt(len - 1) == '\n') {
					editable.delete(len-1, len);
				}
			}
		}
	};



	@Override
	public void onBackPressed() {
		// back is disabled until a nickname is set
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == ViewIds.tv_complete) {
			submit();
		}
	}

	private void submit() {
		// Catches both a field never typed in (null) and one cleared to "".
		if (TextUtils.isEmpty(nickname)) {
			ToastUtils.showToast(this, "请输入昵称");
			return;
		}

		showLoading();

		requestSetNickname();
	}

	private void requestSetNickname() {
		JSONObject object = new JSONObject();
		try {
			object.put("nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This activity is the callback, so the reply comes back to onSuccess or onError.
		UserInfoManager.getInstance().requestPasswordReset(this, object.toString(), this);
	}

	private void showLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(final UserBean resp) {
		// A null reply, such as an error without a body, is dropped and leaves the loading view
		// showing.
		if (isFinishing() || (resp == null)) {
			return;
		}

		switch (resp.type) {
			case 6:
				hideLoading();
				if (resp.errno == 0) {
					ToastUtils.showToast(SetNickNameActivity.this, "设置昵称成功！");
					setResult(RESULT_OK);
					finish();
				} else {
					// Errno 1124 and any unlisted errno show the server message; 1106 and 1110
					// show fixed texts.
					if (resp.errno == 1106) {
						ToastUtils.showToast(SetNickNameActivity.this, "用户昵称已经存在，请换一个再试试！");
					} else if (resp.errno == 1124) {
						ToastUtils.showToast(SetNickNameActivity.this, resp.errmsg);
					} else if (resp.errno == 1110) {
						ToastUtils.showToast(SetNickNameActivity.this, "昵称不合法，请换一个再试试！");
					} else {
						ToastUtils.showToast(SetNickNameActivity.this, resp.errmsg);
					}
				}
				break;
		}
	}

	@Override
	public void onError(VolleyError error, int type, String req, UserBean resp) {
		onSuccess(resp);
	}
}
