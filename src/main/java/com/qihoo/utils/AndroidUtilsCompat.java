package com.qihoo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;
import android.view.ViewTreeObserver;

import java.util.List;

/** Platform calls that changed across Android versions. */
public class AndroidUtilsCompat {

    /**
     * Lets file:// URIs leave the app (the package installer is handed the downloaded APK's file
     * URI), which Android 7 forbids by default.
     */
    public static void init() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }

    /** Removes a global layout listener. */
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /** The class name of this app's top activity, or null when it cannot be read. */
    public static String getTopActivityClassName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName top = tasks != null && !tasks.isEmpty() ? tasks.get(0).topActivity : null;
            return top != null ? top.getClassName() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An activity that is not brought down by the "Can not perform this action after
     * onSaveInstanceState" error that Back raises once its state was saved: it just finishes.
     */
    public static class FixedActionAfterOnSaveInstanceStateActivity extends Activity {
        @Override
        public void onBackPressed() {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                finish();
            }
        }
    }
}
