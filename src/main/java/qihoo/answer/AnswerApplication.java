/*
 * Application entry point for a multi-process app: base setup runs in attachBaseContext, and
 * onCreate then runs per-process setup. Each of the three process-specific init methods checks the
 * current process name, so at most one branch does work, while initServices runs in every process.
 * The flag baseContextAttached links the two phases: onCreate runs the attach setup itself if it
 * has not already run. Memory and configuration callbacks are forwarded to HostLifecycle only in
 * the main and daemon processes, and appReady turns true only after every step of onCreate has
 * finished.
 */
package qihoo.answer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyLog;
import com.android.volleypro.interceptor.InterceptorManager;
import com.android.volleypro.interceptor.impl.CookiesInterceptor;
import com.android.volleypro.interceptor.impl.ForceCacheReqeustInterceptor;
import com.android.volleypro.interceptor.impl.UserAgentInterceptor;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.answer.AnswerSdkSetup;
import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.appstore.downloadshell.install.stat.InstallHijackStat;
import com.qihoo.appstore.push.QPushHandlerService;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.volley.hijack.AntiHijackInterceptor;
import com.qihoo.appstore.volley.hijack.DnsSwitchManager;
import com.qihoo.appstore.volley.hijack.NetMonitorInterceptor;
import com.qihoo.appstore.volley.hijack.UrlParamCheckInterceptor;
import com.qihoo.downloaddb.DownloadDbManager;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.plugin.config.PluginConfig;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.stat.StatManager;
import com.qihoo.storager.MultiprocessSharedPreferences;
import com.qihoo.utils.ActivityTimestamp;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.AppInfo;
import com.qihoo.utils.GlobalConfig;
import com.qihoo.utils.Logger;
import com.qihoo.utils.ReceiverResourceFixer;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.net.NetworkChangeBroadcastReceiver;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.thread.BackgroundExecutors;
import com.qihoo.utils.thread.NamedThreadFactory;
import com.qihoo360.host.HostLifecycle;
import com.valtano.imageloader.ImageDownloaderConfig;

import qihoo.answer.crash.CrashHandler;
import qihoo.answer.web.bridge.BridgeHelper;

public class AnswerApplication extends Application {

    /**
     * Shared main-thread handler; initMainProcess uses it for the 15-second deferred crash upload
     * and record purge.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 程序启动完成
    public static boolean appReady = false;
    /**
     * Set as the last step of attachBaseContext; onCreate reads it to decide whether it must run
     * that setup itself.
     */
    private boolean baseContextAttached;

    /**
     * Delay in milliseconds (3 seconds) used for the daemon's stat SDK start and the receiver fix
     * in initServices.
     */
    private final long startupDelay = 3000;

    @Override
    protected void attachBaseContext(Context base) {
        // ContextWrapper accepts a base context only once, so the super call is skipped when one
        // is already attached, for example on a repeated call.
        if (getBaseContext() == null) {
            super.attachBaseContext(base);
        }
        // Stat configuration is applied first, before the context holder, logger and crash
        // reporter are set up.
        initStatSdk();
        ActivityTimestamp.getInstance().recordTime(this);
        // Must run before anything reads AppContextHolder.getContext, such as BlurBitmapProcessor
        // or the P2P init in the download process.
        AppContextHolder.setContext(this);
        Logger.init(this);
        AndroidUtilsCompat.init();
        CrashReporter.getInstance().init(this, new CrashHandler());
        MultiprocessSharedPreferences.setAuthority("com.huajiao.million.MultiprocessSharedPreferences");
        // Passes the daemon process name, the same literal that initDaemonProcess and
        // isMainOrDaemonProcess compare against.
        NetworkChangeBroadcastReceiver.register(this, "com.qihoo.daemon");
        DownloadShellInitializer.recordAttachBaseContext();
        // HostLifecycle is attached only in the main and daemon processes; onCreate and the memory
        // and configuration callbacks use the same check so the host sees a matching sequence of
        // calls.
        if (isMainOrDaemonProcess()) {
            HostLifecycle.attachBaseContext(this, base);
        }
        baseContextAttached = true;
    }

    @Override
    public void onCreate() {
        // When the flag is still false, the attach setup runs here with the application itself
        // passed as the base context.
        if (!baseContextAttached) {
            attachBaseContext(this);
        }
        super.onCreate();
        if (isMainOrDaemonProcess()) {
            HostLifecycle.onCreate();
        }
        // 每个初始化方法只在对应的进程中生效
        initMainProcess();
        initDaemonProcess();
        initDownloadProcess();
        // Runs without a process check, so the image loader, answer SDK, push client and activity
        // callbacks are set up in every process.
        initServices();
        DownloadShellInitializer.recordOnCreate();
        // Raised only after all init calls return; any exception thrown earlier leaves it false.
        appReady = true;
    }

    /**
     * 主进程
     */
    public void initMainProcess() {
        // Exact, case-sensitive match on the main process name; isMainOrDaemonProcess compares
        // ignoring case.
        if (UrlFilter.MAIN_PROCESS_NAME.equals(AppInfo.getProcessName())) {
            Logger.debug("AppStoreApplication", "onCreateProcess " + AppInfo.getProcessName() + " "
                    + AppInfo.getProcessName());
            // Each of the three process branches calls initVolley first; the interceptor set is
            // chosen inside its callback by process name.
            initVolley();
            DownloadShellInitializer.initDownloadShell();
            PluginConfig.loadConfig(this);
            BridgeHelper.init();
            // The main and daemon processes both start CoreService, with no action set.
            CoreService.launch(this, null);
            // The stat SDK starts on a background executor right away here, while the daemon
            // defers it by startupDelay.
            BackgroundExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    StatHelper.initStatSdk();
                }
            });
            // After 15000 ms on the main thread, stale install records are purged, and crash
            // reports are uploaded only if Wi-Fi is connected at that moment.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InstallHijackStat.getInstance().purgeStaleRecords();
                    if (NetworkUtils.isWifiConnected(false)) {
                        CrashReporter.getInstance().upload();
                    }
                }
            }, 15000);
        }
    }

    /**
     * 自定义进程
     */
    private void initDaemonProcess() {
        // Compared against the literal daemon process name.
        if ("com.qihoo.daemon".equals(AppInfo.getProcessName())) {
            Logger.debug("AppStoreApplication", "onCreateProcess " + AppInfo.getProcessName() + " "
                    + AppInfo.getProcessName());
            initVolley();
            CoreService.launch(this, null);
            // Stat SDK start is deferred by startupDelay (3 seconds) on the background executor.
            BackgroundExecutors.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    StatHelper.initStatSdk();
                }
            }, startupDelay);
        }
    }

    /**
     * 下载进程
     */
    private void initDownloadProcess() {
        // In the download process the database manager is initialised synchronously, before the
        // thread below starts.
        if (UrlFilter.DOWNLOAD_PROCESS_NAME.equals(AppInfo.getProcessName())) {
            Logger.debug("AppStoreApplication", "onCreateProcess " + AppInfo.getProcessName() + " "
                    + AppInfo.getProcessName());
            initVolley();
            DownloadDbManager.getInstance().init();
            // A new named thread is created and started immediately, not pooled; P2P init runs
            // before the stat SDK on that thread.
            NamedThreadFactory.newThread("AppStoreApplication-onCreateDownloadProcess", new Runnable() {
                @Override
                public void run() {
                    P2pEngine.init(AppContextHolder.getContext(),
                            Logger.getLogDir());
                    StatHelper.initStatSdk();
                }
            }).start();
        }
    }

    private void initServices() {
        ImageDownloaderConfig.init(this);
        AnswerSdkSetup.init(this);

        // The receiver fix runs 3 seconds later on the background executor, in every process.
        BackgroundExecutors.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                ReceiverResourceFixer.fix(AnswerApplication.this);
            }
        }, startupDelay);

        // Any Exception from push registration or start is caught and dropped, so onCreate still
        // goes on to the lifecycle callbacks and to appReady.
        try {
            PushClientAgent.getInstance().registerPushIntentService(QPushHandlerService.class);
            PushClientAgent.getInstance().start(getApplicationContext());
        } catch (Exception e) {
        }
        // Only resume and pause are forwarded to StatManager; the other callbacks are empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                StatManager.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                StatManager.onPause(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
            }

        });
    }

    /**
     * Called as the first step of attachBaseContext in every process, with fixed arguments.
     */
    private static void initStatSdk() {
        GlobalConfig.setConfig(false, "com.huajiao.million", "release",
                "", 1, "1.0.0");
    }

    /**
     * Volley debug logging follows the app logger; lazyInit receives the HTTP cache directory and
     * a runnable that registers interceptors, checking the process name when it runs.
     */
    private static void initVolley() {
        VolleyLog.DEBUG = Logger.isDebug();
        VolleyHttpClient.lazyInit(HttpConfig.getHttpCacheDir(), new Runnable() {
            @Override
            public void run() {
                // The DNS switch manager receives request-finished events only in the main
                // process.
                if (UrlFilter.MAIN_PROCESS_NAME.equals(AppInfo.getProcessName())) {
                    VolleyHttpClient.setRequestFinishedEvent(DnsSwitchManager.getInstance());
                }

                // One cookies interceptor instance serves as a request interceptor in every
                // process and, in the main process only, also as a response interceptor.
                CookiesInterceptor cookiesInterceptor = new CookiesInterceptor(HttpConfig.getCookieStore());

                // User agent and cookies request interceptors are registered in every process that
                // calls initVolley, in that order.
                InterceptorManager.getInstance().addRequestInterceptor(new UserAgentInterceptor(HttpConfig.getUserAgent()));
                InterceptorManager.getInstance().addRequestInterceptor(cookiesInterceptor);
                // The URL parameter check is added only in the main or download process, and only
                // when debug logging is on.
                if (UrlFilter.MAIN_PROCESS_NAME.equals(AppInfo.getProcessName()) || UrlFilter.DOWNLOAD_PROCESS_NAME.equals(AppInfo.getProcessName())) {
                    if (Logger.isDebug() && Logger.isDebug()) {
                        InterceptorManager.getInstance().addRequestInterceptor(UrlParamCheckInterceptor.getInstance());
                    }
                }

                // Main process only: the anti-hijack interceptor is refreshed before it is
                // registered as request, response and recover interceptor, and the network monitor
                // is registered for both requests and responses.
                if (UrlFilter.MAIN_PROCESS_NAME.equals(AppInfo.getProcessName())) {
                    AntiHijackInterceptor antiHijackInterceptor = AntiHijackInterceptor.getInstance();
                    antiHijackInterceptor.refresh();

                    InterceptorManager.getInstance().addRequestInterceptor(NetMonitorInterceptor.getInstance());

                    InterceptorManager.getInstance().addRequestInterceptor(antiHijackInterceptor);
                    InterceptorManager.getInstance().addResponseInterceptor(antiHijackInterceptor);
                    InterceptorManager.getInstance().addRecoverInterceptor(antiHijackInterceptor);

                    InterceptorManager.getInstance().addResponseInterceptor(cookiesInterceptor);
                    InterceptorManager.getInstance().addResponseInterceptor(new ForceCacheReqeustInterceptor());

                    InterceptorManager.getInstance().addResponseInterceptor(NetMonitorInterceptor.getInstance());

                }

            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded to HostLifecycle after super, and only in the main or daemon process.
        if (isMainOrDaemonProcess()) {
            HostLifecycle.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (isMainOrDaemonProcess()) {
            HostLifecycle.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isMainOrDaemonProcess()) {
            HostLifecycle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Case-insensitive match against the main or daemon process name; a null process name yields
     * false.
     */
    private boolean isMainOrDaemonProcess() {
        return UrlFilter.MAIN_PROCESS_NAME.equalsIgnoreCase(AppInfo.getProcessName()) ||
                "com.qihoo.daemon".equalsIgnoreCase(AppInfo.getProcessName());
    }
}
