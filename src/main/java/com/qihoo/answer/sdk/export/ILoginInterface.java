package com.qihoo.answer.sdk.export;

import android.content.Context;

/**
 * Host login. Returns true when the host has taken over the login; the result goes to callback.
 */
public interface ILoginInterface {
    boolean doLogin(Context context, ILoginResultInterface callback);
}
