package com.rallavel.lib.asocial.auth;

public interface AuthListener {
	void onSuccess(String uid, String token, AuthManager.AuthChannel channel);
	/**
	 * code may be empty; values come from each platform or this package.
	 */
	void onError(String code, String error);
	void onCancel();
}
