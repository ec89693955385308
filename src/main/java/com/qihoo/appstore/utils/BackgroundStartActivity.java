package com.qihoo.appstore.utils;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.AppConfig;
import com.qihoo.utils.ContextHelper;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.ShellExecutor;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 透明的中转页：根据 Intent 中的 id 从 {@link ValueContentProviderN1} 取出暂存的 Intent 并启动；
 * 同时提供从后台启动 Activity 的工具方法（必要时通过 shell 的 am start 启动）。
 */

public class BackgroundStartActivity extends AndroidUtilsCompat.FixedActionAfterOnSaveInstanceStateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            int id = intent.getIntExtra(ValueContentProviderN1.EXTRA_ID, -1);
            Intent targetIntent = fetchIntent(this, id);
            if (targetIntent != null) {
                launchIntent(targetIntent);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }

    protected void launchIntent(Intent targetIntent) {
        safeStartActivity(this, targetIntent);
    }

    public static void startActivity(final Context context, final Intent intent) {
        startActivity(context, intent, null, null);
    }

    public static void startActivity(final Context context, final Intent intent, final StartResultCallback callback) {
        startActivity(context, intent, callback, null, null);
    }

    public static void startActivity(final Context context, final Intent intent, String className, final IntentChecker callback) {
        startActivity(context, intent, null, className, callback);
    }

    public static void startActivity(final Context context, final Intent intent, final StartResultCallback callback, String className, final IntentChecker checker) {
        final int hashCode = intent.hashCode();
        String suffix = null;
        if (Logger.isDebugEnabled()) {
            suffix = ", backgroundStartActivityCallback = " + callback + ", className = " + className + ", callback = " + checker;
        }
        boolean startActivityForPlugin = "com.qihoo.appstore.install.InstallBackgroundStartActivity".equals(className) && checker != null && checker.canHandle(context, intent);
        if (startActivityForPlugin) {
            Logger.debug("dfdfsfsdf", "enter");
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("BackgroundStartActivity", "startActivity.intentHashCode = " + hashCode + ", startActivityForPlugin = " + startActivityForPlugin + suffix);
        }
        if (startActivityForPlugin) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        if (DeviceInfo.isMiui() && BackgroundStartPermission.isBackgroundStartAllowed()) {
            final String finalSuffix = suffix;
            startWithLifecycleCallback(context, new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            }, new StartResultCallback() {
                @Override
                public void onResult(boolean startActivityForMiui) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("BackgroundStartActivity", "startActivity.intentHashCode = " + hashCode + ", startActivityForMiui = " + startActivityForMiui + finalSuffix);
                    }
                    if (callback != null) {
                        callback.onResult(startActivityForMiui);
                    }
                }
            });
            return;
        }
        final String finalSuffix = suffix;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startWithLifecycleCallback(context, new Runnable() {
                    @Override
                    public void run() {
                        safeStartActivity(context, intent);
                    }
                }, new StartResultCallback() {
                    @Override
                    public void onResult(boolean startActivityForSystem) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("BackgroundStartActivity", "startActivity.intentHashCode = " + hashCode + ", startActivityForSystem = " + startActivityForSystem + finalSuffix);
                        }
                        if (callback != null) {
                            callback.onResult(startActivityForSystem);
                        }
                    }
                });
            }
        };
        boolean startActivityForExecuteShell = false;
        int intentId = intent.hashCode();
        boolean putIntentResult = putIntent(context, intentId, intent);
        if (putIntentResult) {
            final String pkg = context.getPackageName();
            final StringBuilder commandBuilder = new StringBuilder();
            commandBuilder.append("am start");
            if (TextUtils.isEmpty(className)) {
                className = BackgroundStartActivity.class.getName();
            }
            commandBuilder.append(" -n ").append(pkg).append("/").append(className);
            commandBuilder.append(" --ei ").append(ValueContentProviderN1.EXTRA_ID).append(" ").append(intentId);
            if (Build.VERSION.SDK_INT >= 17) {
                commandBuilder.append(" --user 0");
            }
            if (Build.VERSION.SDK_INT >= 22) {
                commandBuilder.append(" -p ").append(pkg);
            }
            final String cmd = commandBuilder.toString();
            try {
                startWithLifecycleCallback(context, new Runnable() {
                    @Override
                    public void run() {
                        ShellExecutor.exec(new File("/"), null, false, cmd);
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("BackgroundStartActivity", "startActivity.intentHashCode = " + hashCode + ", execShP.cmd = " + cmd + finalSuffix);
                        }
                    }
                }, new StartResultCallback() {
                    @Override
                    public void onResult(boolean startActivityForShell) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("BackgroundStartActivity", "startActivity.intentHashCode = " + hashCode + ", startActivityForShell = " + startActivityForShell + finalSuffix);
                        }
                        if (startActivityForShell) {
                            if (callback != null) {
                                callback.onResult(startActivityForShell);
                            }
                        } else {
                            runnable.run();
                        }
                    }
                });
                startActivityForExecuteShell = true;
            } catch (Throwable t) {
                Logger.error("BackgroundStartActivity", "startActivity.execShP.Throwable.cmd = " + cmd, t);
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("BackgroundStartActivity", "startActivity.intentHashCode = " + hashCode + ", startActivityForExecuteShell = " + startActivityForExecuteShell + ", putIntent = " + putIntentResult + suffix);
        }
        if (!startActivityForExecuteShell) {
            runnable.run();
        }
    }

    /**
     * 执行 runnable；超时前若 BackgroundStartActivity 被创建则回调 true，否则超时后回调 false。
     */
    private static void startWithLifecycleCallback(final Context context, final Runnable runnable, final StartResultCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Application application = (Application) context.getApplicationContext();
        final AtomicReference<Runnable> timeoutRef = new AtomicReference<Runnable>();
        final AtomicReference<Application.ActivityLifecycleCallbacks> lifecycleRef = new AtomicReference<Application.ActivityLifecycleCallbacks>();
        Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("BackgroundStartActivity", "startActivityForCallback.onActivityCreated.activity = " + activity + ", savedInstanceState = " + savedInstanceState);
                }
                if (activity instanceof BackgroundStartActivity && lifecycleRef.get().equals(this)) {
                    handler.removeCallbacks(timeoutRef.get());
                    application.unregisterActivityLifecycleCallbacks(this);
                    callback.onResult(true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

        };
        lifecycleRef.set(lifecycle);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("BackgroundStartActivity", "startActivityForCallback.startActivityFailedInner.run");
                }
                application.unregisterActivityLifecycleCallbacks(lifecycleRef.get());
                callback.onResult(false);
            }
        };
        timeoutRef.set(timeout);
        handler.postDelayed(timeout, DeviceInfo.needsLongStartTimeout() ? 3000 : 2000);
        application.registerActivityLifecycleCallbacks(lifecycle);
        boolean ran = false;
        try {
            runnable.run();
            ran = true;
        } finally {
            if (!ran) {
                handler.removeCallbacks(timeout);
                application.unregisterActivityLifecycleCallbacks(lifecycle);
            }
        }
    }

    private static void safeStartActivity(Context context, Intent intent) {
        try {
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
            }
        } catch (Throwable t) {
            if (Logger.isDebugEnabled()) {
                Logger.warn("BackgroundStartActivity", "safeStartActivity", t);
            }
        }
    }

    public static boolean startActivity(Context context, String pkgName, Bundle bundle) {
        boolean start = false;
        Intent intent = AndroidUtilsCompat.getLaunchIntent(context, pkgName);
        try {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (BackgroundStartPermission.isBackgroundStartAllowed()) {
                context.startActivity(intent);
                start = true;
            } else {
                String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
                if (!TextUtils.isEmpty(className)) {
                    StringBuilder commandBuilder = new StringBuilder();
                    commandBuilder.append("am start");
                    commandBuilder.append(" -n ").append(pkgName).append("/").append(className);
                    if (Build.VERSION.SDK_INT >= 17) {
                        commandBuilder.append(" --user 0");
                    }
                    if (Build.VERSION.SDK_INT >= 22) {
                        commandBuilder.append(" -p ").append(pkgName);
                    }
                    String cmd = commandBuilder.toString();
                    ShellExecutor.exec(new File("/"), null, false, cmd);
                    start = true;
                }
            }
        } catch (Throwable t) {
            Logger.error("BackgroundStartActivity", "startActivity.packageName = " + pkgName + ", bundle = " + bundle, t);
        }
        return start;
    }

    public static boolean startActivityHandleException(Context context, Intent intent) {
        boolean result = false;
        try {
            startActivity(context, intent);
            result = true;
        } catch (Throwable t) {
            Logger.error("BackgroundStartActivity", "startActivityHandleException", t);
        }
        return result;
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (BackgroundStartPermission.isBackgroundStartAllowed()) {
            return PendingIntent.getActivity(context, requestCode, intent, flags);
        }
        Intent newIntent = new Intent(context, ActivityBroadcastReceiver.class);
        newIntent.setAction(ActivityBroadcastReceiver.ACTION_INTENT_TRANSFER);
        newIntent.setPackage(context.getPackageName());
        newIntent.putExtra(ValueContentProviderN1.EXTRA_ORIGINAL_INTENT, intent);
        return PendingIntent.getBroadcast(context, requestCode, newIntent, flags);
    }

    private static boolean putIntent(Context context, int id, Intent intent) {
        Uri uri = Uri.parse("content://com.qihoo.appstore.utils.BackgroundStartActivity.ValueContentProviderN1");
        Bundle arg = new Bundle();
        arg.putInt(ValueContentProviderN1.EXTRA_ID, id);
        arg.putParcelable(ValueContentProviderN1.EXTRA_ORIGINAL_INTENT, intent);
        Bundle result = null;
        try {
            result = context.getContentResolver().call(uri, ValueContentProviderN1.METHOD_PUT, null, arg);
        } catch (IllegalArgumentException e) {
            Logger.error("BackgroundStartActivity", "putIntent", e);
        }
        return result != null && result.getBoolean(ValueContentProviderN1.EXTRA_RESULT);
    }

    private static Intent fetchIntent(Context context, int id) {
        Uri uri = Uri.parse("content://com.qihoo.appstore.utils.BackgroundStartActivity.ValueContentProviderN1");
        Bundle arg = new Bundle();
        arg.putInt(ValueContentProviderN1.EXTRA_ID, id);
        Bundle result = context.getContentResolver().call(uri, ValueContentProviderN1.METHOD_GET, null, arg);
        return result != null ? (Intent) result.getParcelable(ValueContentProviderN1.EXTRA_RESULT) : null;
    }

    public static class ValueContentProviderN1 extends ContentProvider {

        public static final String METHOD_PUT = "ValueContentProviderN1.METHOD_PUT";
        public static final String METHOD_GET = "ValueContentProviderN1.METHOD_GET";

        public static final String EXTRA_ID = "ValueContentProviderN1.EXTRA_ID";
        public static final String EXTRA_RESULT = "ValueContentProviderN1.EXTRA_RESULT";
        public static final String EXTRA_ORIGINAL_INTENT = "ValueContentProviderN1.EXTRA_ORIGINAL_INTENT";

        private final Map<Integer, Pair<Intent, Runnable>> pendingIntents = new ConcurrentHashMap<Integer, Pair<Intent, Runnable>>();

        @Override
        public boolean onCreate() {
            if (AppConfig.DEBUG) {
                Logger.debug("KillSelfHelper", "BackgroundStartActivity." + ValueContentProviderN1.class.getName() + ".onCreate = " + android.os.Process.myPid());
            }
            return false;
        }

        @Override
        public Bundle call(final String method, String arg, Bundle extras) {
            Bundle result = null;
            if (Logger.isDebugEnabled()) {
                Logger.debug("BackgroundStartActivity", "ValueContentProviderN1.call.method = " + method + ", arg = " + arg + ", extras = " + extras);
            }
            if (METHOD_PUT.equals(method)) {
                if (extras != null) {
                    final int id = extras.getInt(EXTRA_ID, -1);
                    Intent intent = extras.getParcelable(EXTRA_ORIGINAL_INTENT);
                    if (id != -1 && intent != null) {
                        // 暂存的 Intent 在 5 秒后自动移除
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                pendingIntents.remove(id);
                            }
                        };
                        if (pendingIntents.put(id, new Pair<Intent, Runnable>(intent, task)) == null) {
                            BackgroundExecutors.getDefault().postDelayed(task, 5000);
                            result = new Bundle();
                            result.putBoolean(EXTRA_RESULT, true);
                        }
                    }
                }
            } else if (METHOD_GET.equals(method)) {
                if (extras != null) {
                    int id = extras.getInt(EXTRA_ID, -1);
                    if (id != -1) {
                        result = new Bundle();
                        Pair<Intent, Runnable> pair = pendingIntents.remove(id);
                        Intent intent = null;
                        if (pair != null) {
                            intent = pair.first;
                            BackgroundExecutors.getDefault().removeCallbacks(pair.second);
                        }
                        result.putParcelable(EXTRA_RESULT, intent);
                    }
                }
            }
            return result;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static class ActivityBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_INTENT_TRANSFER = "com.qihoo.appstore.utils.ActivityBroadcastReceiver.ACTION_INTENT_TRANSFER";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("BackgroundStartActivity", "ActivityBroadcastReceiver.onReceive.intent = " + Logger.toLogString(intent));
            }
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_INTENT_TRANSFER.equals(action)) {
                    Intent targetIntent = intent.getParcelableExtra(ValueContentProviderN1.EXTRA_ORIGINAL_INTENT);
                    if (targetIntent != null) {
                        ContextHelper.prepare(context);
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(context, targetIntent);
                    }
                }
            }
        }
    }

    public interface StartResultCallback {
        void onResult(boolean result);
    }
}
