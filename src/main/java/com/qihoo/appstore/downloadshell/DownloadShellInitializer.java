/*
 * Sets up the download shell: initDownloadShell tracks activities, creates the two registries held
 * in static fields, starts the first, then in fixed order builds the download service through
 * Services.init, adds package-change listeners, fills the install check chain and registers
 * download-condition and success observers. Everything it builds stays in public static fields.
 * recordAttachBaseContext and recordOnCreate stamp the process name and pid into two log strings.
 * hasActiveExternalDownload scans the tasks in Services.taskManager, and isDownloadable tests a
 * single task record.
 */
package com.qihoo.appstore.downloadshell;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.manager.DownloadInfoManager;
import com.qihoo.appstore.downloadshell.manager.RootStarter;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.checker.DefaultInstallChecker;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.appstore.downloadshell.compat.InstallStatMonitor;
import com.qihoo.appstore.downloadshell.compat.download.DownloadCallback;
import com.qihoo.appstore.downloadshell.compat.installsecurity.CloudIntentWrapper;
import com.qihoo.appstore.downloadshell.threads.ThreadPools;
import com.qihoo.appstore.downloadshell.domain.DomainChecker;
import com.qihoo.appstore.downloadshell.download.CheckDownloadConditionUI;
import com.qihoo.appstore.downloadshell.download.DownloadNotificationManager;
import com.qihoo.appstore.downloadshell.download.DownloadNotificationObserver;
import com.qihoo.appstore.downloadshell.download.DownloadSuccessAction;
import com.qihoo.appstore.downloadshell.download.DownloadTaskEngine;
import com.qihoo.appstore.downloadshell.install.InstallCheckChain;
import com.qihoo.appstore.downloadshell.merge.DiffMergeInstaller;
import com.qihoo.appstore.downloadshell.merge.PatchInitListener;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.ConditionDispatcher;
import com.qihoo.downloadservice.DownloadCountObserver;
import com.qihoo.downloadservice.DownloadServiceClient2;
import com.qihoo.downloadservice.DownloadServiceDelegate;
import com.qihoo.downloadservice.ResInfoDefaults;
import com.qihoo.downloadservice.Services;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.AppInfo;

import java.util.Map;

public class DownloadShellInitializer {
    
    /**
     * Both registries are replaced with new objects on every initDownloadShell call.
     */
    public static ThreadPools pluginRegistry;
    public static LocalApkMgr compatRegistry;
    
    /**
     * Both strings hold "NULL" until the matching record method runs, so the text shows whether
     * that lifecycle step was reached in this process.
     */
    public static String attachBaseContextLog = "NULL";
    public static String onCreateLog = "NULL";
    
    public static void recordAttachBaseContext() {
        // Produces text of the form "attachBaseContext: " followed by the process name, a space
        // and the pid.
        attachBaseContextLog = "attachBaseContext: " + AppInfo.getProcessName() + " " + android.os.Process.myPid();
    }
    
    public static void recordOnCreate() {
        onCreateLog = "onCreate: " + AppInfo.getProcessName() + " " + android.os.Process.myPid();
    }
    
    public static void initDownloadShell() {
        Context context = AppContextHolder.getContext();
        // Casts the application context to Application; this runs before either registry exists.
        HttpConfig.trackActivities((Application) context.getApplicationContext());
        
        pluginRegistry = new ThreadPools();
        compatRegistry = new LocalApkMgr();
        
        // Only the ThreadPools object is started here; the LocalApkMgr gets its context later in
        // initPlugins, which relies on compatRegistry having been assigned above.
        pluginRegistry.startAll();
        
        // initDownloader calls Services.init, and initDownloadServiceListeners, run last, reads
        // Services.tipDialogs, so the downloader is set up before the listeners.
        initDownloader(context);
        initPlugins(context);
        initInstallListeners();
        initPlaceholder();
        initDownloadServiceListeners();
    }
    
    
    public static DownloadInfoManager serviceConfig;
    
    public static DownloadCountObserver taskQueue;
    
    public static DownloadTaskEngine downloadHandler;

    public static void initDownloader(Context context) {
        serviceConfig = new DownloadInfoManager();
        serviceConfig.register();

        ResInfoDefaults downloadDefaults = new ResInfoDefaults();

        // The delegate gets the condition UI singleton and null, registers itself, then gets a
        // notification observer; that observer is a different instance from the one added to
        // compatRegistry in initPlugins.
        DownloadServiceDelegate delegate = new DownloadServiceDelegate( CheckDownloadConditionUI.getInstance(), null );
        delegate.registerListener();
        delegate.addObserver(new DownloadNotificationObserver());

        DownloadSuccessAction successAction = new DownloadSuccessAction();

        taskQueue = new DownloadCountObserver();

        downloadHandler = new DownloadTaskEngine();

        // Downloads count as allowed only while HttpConfig.debugMode is true; the flag is read on
        // each isAllowed call, not captured here.
        DownloadServiceClient2.DownloadAllowedChecker allowedChecker = new DownloadServiceClient2.DownloadAllowedChecker(){

            @Override
            public boolean isAllowed() {
                return HttpConfig.debugMode;
            }
        };
        // Hands everything built above to Services in ten arguments, with null in the eighth place
        // and a new RootStarter in the ninth; the CheckDownloadConditionUI singleton is passed
        // here directly as well as inside the delegate.
        Services.init(serviceConfig, successAction, delegate,
                CheckDownloadConditionUI.getInstance(),
                DownloadNotificationManager.getInstance(),
                downloadDefaults, downloadHandler,
                null, new RootStarter(),
                allowedChecker);
    }

    static void initPlugins(Context context) {
        compatRegistry.init(context);
        compatRegistry.addPackageChangeListener(new DownloadNotificationObserver());
        compatRegistry.addPackageChangeListener(InstallStatMonitor.getInstance());
    }
    
    static void initInstallListeners() {
        // Checkers are added in this order: diff merge, domain, default, signature; how the chain
        // runs them is decided by InstallCheckChain.
        InstallCheckChain.getInstance().addChecker(DiffMergeInstaller.getInstance());
        InstallCheckChain.getInstance().addChecker(DomainChecker.getInstance());
        InstallCheckChain.getInstance().addChecker(new DefaultInstallChecker());
        InstallCheckChain.getInstance().addChecker( com.qihoo.appstore.downloadshell.signature.SignatureChecker.getInstance() );
    }
    
    static void initDownloadServiceListeners() {
        ConditionDispatcher.getInstance().addCondition(new DownloadCallback());


        ConditionDispatcher.getInstance().addCondition(new PatchInitListener());
        ConditionDispatcher.getInstance().addCondition(CloudIntentWrapper.getInstance());
        // Adds the shared success observer to Services.tipDialogs and only then sets its
        // registered flag.
        Services.tipDialogs.addObserver(DownloadSuccessAction.successObserver);
        DownloadSuccessAction.successObserver.registered = true;
    }
    
    static void initPlaceholder() {
    }
    
    /**
     * Walks every task and returns true at the first one that is non-null, not a plugin-suffix
     * task, has a non-empty resId that differs from this app's package name ignoring case, is not
     * finished and passes isValidTask. An empty task map gives false, and a task whose resId is
     * this app's own package name in any letter case is skipped.
     */
    public static boolean hasActiveExternalDownload() {
        Map<String, QHDownloadResInfo> resourcesList = Services.taskManager.getAll();
        for (Map.Entry<String, QHDownloadResInfo> entry : resourcesList.entrySet()) {
            QHDownloadResInfo downItem = entry.getValue();
            if (downItem != null && !downItem.isPluginSuffix() && ! TextUtils.isEmpty( downItem.resId )
                    && ! downItem.resId.equalsIgnoreCase( AppContextHolder.getContext().getPackageName())
                    && !DownloadStatus.isFinished(downItem.downloadStatus) && QHDownloadResInfo.isValidTask(downItem))
                    return true;
        }
        return false;
    }

    /**
     * False for null, and for installType 1 or onlySilentInstall 1. Otherwise it is true only when
     * DownloadStatus.isFinished accepts the status.
     */
    public static boolean isDownloadable(QHDownloadResInfo resInfo) {
        if (resInfo == null)
            return false;
      if (resInfo.installType == 1 || resInfo.onlySilentInstall == 1 ) {
            return false;
        }
        // Example: installType 0 and onlySilentInstall 0 with a status isFinished accepts gives
        // true; the same record with installType 1 returns false before the status is read.
        return DownloadStatus.isFinished(resInfo.downloadStatus);
    }
}
