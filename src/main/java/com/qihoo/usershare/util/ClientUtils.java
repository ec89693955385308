/*
 * Static Android helpers: opening the messaging app with a prefilled SMS, hiding the soft
 * keyboard, reading the device id through DeviceInfo, and testing whether a package is installed.
 * sendSms and getImei use the application context from AppContextHolder, so callers pass no
 * context. hideKeyboard and isPackageInstalled take their activity or context as an argument.
 */
package com.qihoo.usershare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;

public class ClientUtils {
    public static void sendSms(String mobile, String body) {
        // The "smsto:" scheme opens a messaging app with the recipient filled in, and the
        // "sms_body" extra below prefills the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + mobile));
        // The activity is started from the application context, not from an Activity, and Android
        // requires this flag in that case or the launch throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("sms_body", body);
        AppContextHolder.getContext().startActivity(intent);
    }

    public static void hideKeyboard(Activity activity) {
        try {
            // Nothing happens when activity is null or no view has focus, and any exception is
            // only printed.
            if (activity != null) {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputMgr = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
                    inputMgr.hideSoftInputFromWindow(
                            currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getImei() {
        return DeviceInfo.getImei(AppContextHolder.getContext());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, and the catch turns that into false. A null context also gives false.
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                if (info != null) {
                    isInstalled = true;
                }
            } catch (Exception e) {
                isInstalled = false;
            }
        }
        return isInstalled;
    }
}
