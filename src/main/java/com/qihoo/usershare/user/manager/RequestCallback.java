/*
 * Generic callback: success passes the task, and an error adds a VolleyError, an error number and
 * a message.
 */
package com.qihoo.usershare.user.manager;

import com.android.volley.VolleyError;

public interface RequestCallback<T> {
	void onSuccess(T asyncTask);
	void onError(VolleyError e, int errno, String errmsg, T task);
}
