package com.qihoo.answer.sdk.export;

import android.content.Context;
import android.os.Bundle;

/**
 * Host login that also receives the page's parameters. Preferred over ILoginInterface when both
 * are set.
 */
public interface ILoginWithExtraInterface {
    boolean doLogin(Context context, Bundle extra, ILoginResultInterface callback);
}
