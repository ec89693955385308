package com.qihoo.usershare.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.utils.AppContextHolder;

/**
 * Entry points the account pages use to reach the rest of the app: showing the login chooser and
 * opening pages outside the app.
 */
public class AppInitializer {

    /**
     * Opens the login chooser (LoginAndRegisterActivity). From a non-activity context it starts in
     * a new task.
     */
    public static void initialize(Context context) {
        Intent intent = new Intent().setClassName(context, "com.qihoo.usershare.user.LoginAndRegisterActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void login(Activity activity) {
        UserLoginManager.getInstance().login(activity);
    }

    /**
     * Hands the URL to the system browser.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContextHolder.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
