package com.qihoo.appstore.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BackgroundStartPermission {

    public static boolean isBackgroundStartAllowed() {
        boolean allowed = true;
        if (DeviceInfo.isMiui()) {
            int op = getOpBackgroundStartActivity();
            if (op != -1) {
                Context context = AppContextHolder.getContext();
                Object result = checkOp(context, op, getUid(context));
                if (result != null && !isOpAllowed(result)) {
                    allowed = false;
                }
            }
        }
        return allowed;
    }

    private static int getOpBackgroundStartActivity() {
        int op = -1;
        try {
            Class clazz = Class.forName("android.app.AppOpsManager");
            Field field = clazz.getField("OP_BACKGROUND_START_ACTIVITY");
            field.setAccessible(true);
            op = (Integer) field.get(null);
        } catch (Throwable t) {
            // do nothing
        }
        return op;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isOpAllowed(Object opResult) {
        return isKitKatOrLater() && opResult instanceof Integer && (Integer) opResult == AppOpsManager.MODE_ALLOWED/*AppOpsManager#MODE_ALLOWED = 0*/;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Object checkOp(Context context, int op, int uid) {
        Object result = null;
        if (isKitKatOrLater()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = appOpsManager.getClass().getMethod("checkOp", int.class, int.class, String.class);
                result = method.invoke(appOpsManager, op, uid, context.getPackageName());
            } catch (Throwable t) {
                if (Logger.isDebugEnabled()) {
                    t.printStackTrace();
                }
            }
        }
        return result;
    }

    /*
     * Description 获取当前Application的使用的uid
     *
     * @param context
     * @return uid
     */
    private static int getUid(Context context) {
        int uid = 0;
        try {
            uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }

        }
        return uid;
    }

    private static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

}
