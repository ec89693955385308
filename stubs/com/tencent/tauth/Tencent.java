/*
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent): QQ's sign-in and share service, which needs
 * the QQ app. The QQ app is not installed here, so sign-in and share report that to the listener
 * at once and no activity result ever comes back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The code the stand-in reports: the QQ app is missing. */
    private static final int ERROR_APP_NOT_INSTALLED = -1;
    private static final String APP_NOT_INSTALLED = "QQ is not installed";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        reportNotInstalled(listener);
        return ERROR_APP_NOT_INSTALLED;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    /** Nothing was started, so no result is ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void reportNotInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_APP_NOT_INSTALLED, APP_NOT_INSTALLED, null));
        }
    }
}
