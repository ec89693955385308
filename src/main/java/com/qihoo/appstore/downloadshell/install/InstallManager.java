/*
 * Runs APK install and uninstall jobs on a single background thread and passes their progress to
 * registered listeners on the main thread. Install entry points build an InstallMissionTask and
 * set its root-allowed and silent-only flags. The task must pass InstallCheckChain, and it is
 * skipped if an equal task is pending in the pool or finished within the last second; otherwise it
 * is queued. installSync runs the task on the caller's thread instead. Tasks report back through
 * onProgress, which posts to the main looper, shows toasts and records stats for some install
 * states, and notifies the listener list chosen by the type argument.
 */
package com.qihoo.appstore.downloadshell.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.appstore.downloadshell.DownloadResIds;
import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.compat.product.ProductInfo;
import com.qihoo.appstore.downloadshell.compat.root.RootSettings;
import com.qihoo.appstore.downloadshell.install.base.task.InstallMissionTask;
import com.qihoo.appstore.downloadshell.install.base.task.InstallTask;
import com.qihoo.appstore.install.DisableAppStatusChangListener;
import com.qihoo.appstore.install.EnableAppStatusChangListener;
import com.qihoo.appstore.install.InstallCoreInterface;
import com.qihoo.appstore.install.InstallStatusChangeListener;
import com.qihoo.appstore.install.OutInstallProxy;
import com.qihoo.appstore.install.UnInstallStatusChangeListener;
import com.qihoo.appstore.rooter.RootManager;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.task.PriorityTask;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.install.InstallFlagHelper;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.PausableThreadPoolExecutor;
import com.qihoo.utils.thread.BackgroundExecutors;
import com.qihoo.utils.thread.NamedThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 安装管理类
 *
 */
public class InstallManager implements PriorityTask.TaskListener, InstallCoreInterface {
    /**
     * 单例对象，和同步锁
     */
    private static volatile InstallManager instance;
    /**
     * Monitor for the double-checked creation in getInstance; instance is volatile, so a thread
     * that sees it non-null also sees a fully constructed object.
     */
    private static final byte[] lock = new byte[0];

    /**
     * 安装结果事件监听回调列表
     */
    private List<InstallStatusChangeListener> installListeners;

    /**
     * 卸载结果事件监听回调列表
     */
    private List<UnInstallStatusChangeListener> uninstallListeners;

    /**
     * 安装状态过滤器
     */
    private List<StatusFilterListener> statusFilters;

    /**
     * 安装任务线程池
     *
     */
    private PausableThreadPoolExecutor installPool;

    /**
     * 安装任务队列
     */
    private BlockingQueue<Runnable> missionQueue;

    /**
     * 安装任务列表
     */
    private List<PriorityTask> activeMissions;

    /**
     * 禁用状态变化监听回调列表
     *
     */
    private List<DisableAppStatusChangListener> disableListeners;

    /**
     * 启用状态变化监听回调列表
     */
    private List<EnableAppStatusChangListener> enableListeners;

    /**
     * Bound to the main looper, so every onProgress callback, toast and listener call runs on the
     * UI thread whichever thread reported it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public void forceInstall(QHDownloadResInfo info) {
        // Resetting the silent-only request makes install() below set the silent-only flag to
        // false.
        info.onlySilentInstall = 0;
        Context mContext = AppContextHolder.getContext();
        this.install(mContext, info);
    }

    @Override
    public void install(Context context, QHDownloadResInfo info) {
        if (info != null) {
            InstallMissionTask installMissionTask;
            installMissionTask = new InstallMissionTask(context, info);

            Logger.log("InstallMission", "InstallManager install() begin " + info);
            // Root may be used only if the root setting allows it; silent-only is set exactly when
            // the record's onlySilentInstall is 1.
            installMissionTask.flag = InstallFlagHelper.setRootAllowed(installMissionTask.flag, RootSettings.isRootAllowed());
            installMissionTask.flag = InstallFlagHelper.setSilentOnly(installMissionTask.flag, info.onlySilentInstall == 1);
            installMission(context, info, installMissionTask);
        }
    }

    @Override
    public void installWithoutCheckSpace(Context context, QHDownloadResInfo info) {
        // Builds the task exactly as install() does and hands it to the shared installMission
        // path.
        InstallMissionTask installMissionTask = new InstallMissionTask(context, info);
        Logger.log("InstallMission", "InstallManager install() begin " + info);
        installMissionTask.flag = InstallFlagHelper.setRootAllowed(installMissionTask.flag, RootSettings.isRootAllowed());
        installMissionTask.flag = InstallFlagHelper.setSilentOnly(installMissionTask.flag, info.onlySilentInstall == 1);
        installMission(context, info, installMissionTask);
    }

    /**
     * 仅通过 静默安装的方式安装
     */
    @Override
    public void onlySilentInstall(Context context, QHDownloadResInfo info) {
        InstallMissionTask installMissionTask = new InstallMissionTask(context, info);
        Logger.log("InstallMission", "InstallManager onlySilentInstall() begin " + info);

        installMissionTask.flag = InstallFlagHelper.setRootAllowed(installMissionTask.flag, RootSettings.isRootAllowed());
        // Silent-only is forced on whatever the record's onlySilentInstall field holds, while root
        // use still follows the setting.
        installMissionTask.flag = InstallFlagHelper.setSilentOnly(installMissionTask.flag, true);
        installMission(context, info, installMissionTask);
    }


    @Override
    public void onlyNormalInstall(Context context, QHDownloadResInfo info) {
        InstallMissionTask installMissionTask = new InstallMissionTask(context, info);
        Logger.log("InstallMission", "InstallManager onlyNormalInstall() begin " + info);
        // Root and silent-only are both switched off, regardless of the root setting or the
        // record's own request.
        installMissionTask.flag = InstallFlagHelper.setRootAllowed(installMissionTask.flag, false);
        installMissionTask.flag = InstallFlagHelper.setSilentOnly(installMissionTask.flag, false);
        installMission(context, info, installMissionTask);
    }

    @Override
    public void install(String id) {
        // An empty id, or an id with no stored download record, does nothing.
        if (!TextUtils.isEmpty(id)) {
            QHDownloadResInfo info = DownloadShellInitializer.serviceConfig.findById(id);
            if (info != null) {
                this.install(AppContextHolder.getContext(), info);
            }
        }
    }

    @Override
    public void installSync(QHDownloadResInfo info) {

        // Unlike install(), the task runs on the calling thread and blocks it until run() returns;
        // the pool's afterExecute hook is never reached, so the task is never placed in
        // activeMissions.
        if (info != null) {
            Context context = AppContextHolder.getContext();
            Boolean isWidthDjItem = false;
            if (info.sourceFlag == 1) {
                isWidthDjItem = true;
            } else if (info.checkFlag == 0) {
                isWidthDjItem = true;
            }


            InstallMissionTask task = new InstallMissionTask(context, info);
            Logger.log("InstallMission", "InstallManager installSync() begin " + info);
            task.flag = InstallFlagHelper.setRootAllowed(task.flag, RootSettings.isRootAllowed());
            task.flag = InstallFlagHelper.setSilentOnly(task.flag, info.onlySilentInstall == 1);
            Boolean[] params = new Boolean[1];
            params[0] = false;
            // params is a one-slot out-parameter that the check chain may set to true; only a 102
            // result with that slot set ends the install here, after 102 is reported with the task
            // id as the type.
            int result = InstallCheckChain.getInstance().checkWithResult(info, task,params);
            if (result == 102 && params[0]) {
                onProgress(info, task.getTaskId(), 102);
                return;
            }
            Logger.log("InstallMission", "InstallManager installSync() A " + info);
            task.setListener(this);
            // Skips the job if an equal task is still waiting in the pool or finished within the
            // last second.
            if (!removeMission(task)) {
                if (isMissionQueued(task)) {
                    return;
                }
                Logger.log("InstallMission", "InstallManager installSync() B " + info);
                onProgress(info, task.getTaskId(), 201);


                // The APK's folder and the file itself are made readable before the task uses
                // them.
                File file = new File(info.savedPath);

                FileUtils.makeReadable(file.getParentFile());

                FileUtils.makeReadable(file);
                task.run();
            }
        }

    }

    @Override
    public void installSyncSimple(String id) {
        if (!TextUtils.isEmpty(id)) {
            QHDownloadResInfo info = DownloadShellInitializer.serviceConfig.findById(id);
            if (info != null) {
                this.installSync(info);

            }
        }
    }

    /**
     * Shared tail of every asynchronous install entry point; every early return below leaves
     * nothing queued.
     */
    private void installMission(Context context, QHDownloadResInfo info, InstallMissionTask installMissionTask) {
        Boolean[] params = new Boolean[1];
        params[0] = false;
        // Same check-chain gate as installSync: a 102 result with params[0] set by the chain is
        // reported and ends here.
        int result = InstallCheckChain.getInstance().checkWithResult(info, installMissionTask, params);
        if (result == 102 && params[0]) {
            onProgress(info, installMissionTask.getTaskId(), 102);
            return;
        }
        Logger.log("InstallMission", "InstallManager install() A " + info);
        installMissionTask.setListener(this);
        if (!removeMission(installMissionTask)) {
            if (isMissionQueued(installMissionTask)) {
                return;
            }
            // An installed copy of at least the requested version that was first installed or last
            // updated within 5000 ms of now counts as just done, and the request is dropped.
            // Example: a firstInstallTime 3000 ms ago gives |now - t| = 3000 <= 5000, so the
            // method returns; a time 6000 ms ago falls through to the update-time check.
            if (LocalApkMgr.getInstance().isInstalledAtLeast(context, info.resId, info.versionCode)) {
                PackageInfo newestPkg = LocalApkMgr.getInstance().getInstalledPackageInfo(context, info.resId);
                boolean justInstall = false;
                // If the package info is null, the NullPointerException is caught and the flag
                // stays false, so the install goes ahead.
                try {
                    justInstall = Math.abs(System.currentTimeMillis() - newestPkg.firstInstallTime) <= 5000;
                } catch (Exception e) {
                }

                if (justInstall) {
                    Logger.log("InstallMission", "InstallManager just install ");
                    return;
                } else {
                    boolean justUpdate = false;
                    try {
                        justUpdate = Math.abs(System.currentTimeMillis() - newestPkg.lastUpdateTime) <= 5000;
                    } catch (Exception e) {
                    }
                    if (justUpdate) {
                        Logger.log("InstallMission", "InstallManager just update");
                        return;
                    }
                }
            }
            Logger.log("InstallMission", "InstallManager install() B " + info);
            // Reports 201 with the task id as the type before queuing, so listeners hear of the
            // job before the worker thread picks it up.
            onProgress(info, installMissionTask.getTaskId(), 201);

            File file = new File(info.savedPath);

            FileUtils.makeReadable(file.getParentFile());

            FileUtils.makeReadable(file);

            Logger.log("InstallMission", String.format("InstallPool size=%s", missionQueue.size()));
            // With one worker and a priority queue, queued tasks run one at a time in the queue's
            // priority order rather than strictly by arrival.
            installPool.execute(installMissionTask);
        }
    }

    @Override
    public boolean uninstall(Context context, PackageInfo info) {
        return uninstallMission(context, info, null);
    }

    /**
     * Returns true only when a new uninstall task was queued. A null info, or an equal task
     * already pending in the pool, returns false and queues nothing. Uninstall tasks skip the
     * activeMissions check, because afterExecute tracks only InstallMissionTask.
     */
    public boolean uninstallMission(Context context, PackageInfo info, Bundle bundle) {
        boolean isMissionCreated = false;
        if (info != null) {
            InstallTask task = new InstallTask(context, info, bundle);
            task.setListener(this);
            if (!removeMission(task)) {
                // State 10 is reported with the task id as the type before the task goes to the
                // pool.
                onProgress(info, task.getTaskId(), 10);
                installPool.execute(task);
                isMissionCreated = true;
            }
        }
        return isMissionCreated;
    }

    @Override
    public void addInstallListener(InstallStatusChangeListener listener) {
        // Locks on the listener interface's class, the same monitor notifyListeners holds while
        // iterating, so an add cannot interleave with a notification pass; a listener already
        // present is not added twice.
        synchronized (InstallStatusChangeListener.class) {
            if (!installListeners.contains(listener)) {
                installListeners.add(listener);
            }
        }
    }

    @Override
    public void removeInstallListener(InstallStatusChangeListener listener) {
        synchronized (InstallStatusChangeListener.class) {
            installListeners.remove(listener);
        }
    }

    @Override
    public void addUnInstallListener(UnInstallStatusChangeListener listener) {
        synchronized (UnInstallStatusChangeListener.class) {
            if (!uninstallListeners.contains(listener)) {
                uninstallListeners.add(listener);
            }
        }
    }

    @Override
    public void removeUnInstallListener(UnInstallStatusChangeListener listener) {
        synchronized (UnInstallStatusChangeListener.class) {
            uninstallListeners.remove(listener);
        }
    }

    /**
     * type selects the list: 0 install results, 1 uninstall results, 2 status filters, 3 disable
     * changes, 5 enable changes; 4 and any other value notify no one.
     */
    private void notifyListeners(Object target, int type, int state) {
        // Listeners that return true are gathered here and removed after the loop, because
        // removing from the list while iterating it would throw ConcurrentModificationException.
        List<Object> removes = new ArrayList<Object>();
        switch (type) {
            case 0:
                // 安装结果
                synchronized (InstallStatusChangeListener.class) {
                    for (InstallStatusChangeListener installListener : installListeners) {
                        if (installListener.installStatusChange((QHDownloadResInfo) target, state)) {
                            removes.add(installListener);
                        }
                    }
                    installListeners.removeAll(removes);
                }
                break;
            case 1:
                // 卸载结果
                synchronized (UnInstallStatusChangeListener.class) {
                    for (UnInstallStatusChangeListener installListener : uninstallListeners) {
                        if (installListener.uninstallStatusChange((PackageInfo) target, state)) {
                            removes.add(installListener);
                        }
                    }
                    uninstallListeners.removeAll(removes);
                }
                break;
            case 2:
                // 安装状态
                synchronized (StatusFilterListener.class) {
                    for (StatusFilterListener filter : statusFilters) {
                        if (filter.filterStatus((ProductInfo) target, state)) {
                            removes.add(filter);
                        }
                    }
                    statusFilters.removeAll(removes);
                }
                break;
            case 3:
                // 禁用状态
                synchronized (DisableAppStatusChangListener.class) {
                    for (DisableAppStatusChangListener installListener : disableListeners) {
                        if (installListener.disableAppStatusChange((PackageInfo) target, state)) {
                            removes.add(installListener);
                        }
                    }
                    disableListeners.removeAll(removes);
                }
                break;
            case 5:
                // 启用状态
                synchronized (EnableAppStatusChangListener.class) {
                    for (EnableAppStatusChangListener installListener : enableListeners) {
                        if (installListener.enableAppStatusChange((PackageInfo) target, state)) {
                            removes.add(installListener);
                        }
                    }
                    enableListeners.removeAll(removes);
                }
            case 4:
                break;
        }
    }


    @Override
    public void onProgress(final Object target, final int type, final int state) {
        // Everything below runs later on the main thread while the caller returns at once; a null
        // target is ignored there.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                Logger.log("devlog", "begin time:" + System.currentTimeMillis() + " " + target);
                if (target != null) {
                    // True only when target is a download record carrying a djItem; the value is
                    // passed to the stat reports.
                    boolean isWidthDjItem = target != null && target instanceof QHDownloadResInfo ? ((QHDownloadResInfo) target).djItem != null : false;
                    if (type == 0) {
                        // For type 0, state 206 shows a toast only for a silently installed
                        // record, reports stat status 4 and returns without notifying listeners.
                        if (state == 206) {
                            if (QHDownloadResInfo.isSilentInstalled((QHDownloadResInfo) target)) {
                                String message2 = ((QHDownloadResInfo) target).resName + AppContextHolder.getContext().getString(DownloadResIds.StringRes.silent_install_success);
                                Toast.makeText(AppContextHolder.getContext(), message2, Toast.LENGTH_SHORT).show();
                            }

                            StatHelper.reportDownloadStatus(((QHDownloadResInfo) target).serverId, ((QHDownloadResInfo) target).resId, 4, "", isWidthDjItem, ((QHDownloadResInfo) target).downloadStatUrlPara);
                            return;

                        } else if (state <= -1) {
                            String resId = null;
                            String serverId = null;
                            if (target instanceof QHDownloadResInfo) {
                                resId = ((QHDownloadResInfo) target).resId;
                                serverId = ((QHDownloadResInfo) target).serverId;
                            } else if (target instanceof PackageInfo) {
                                resId = ((PackageInfo) target).packageName;
                            }
                            if (!TextUtils.isEmpty(resId)) {
                                StatHelper.reportDownloadStatus(serverId, resId, 5, String.valueOf(state), isWidthDjItem, ((QHDownloadResInfo) target).downloadStatUrlPara);
                            }
                        }
                        // 211 shows a fixed message and calls onVersionDowngrade, and listeners
                        // are still notified; 207 shows a toast and, like 206, stops before
                        // notifying.
                        if (state == 211) {
                            Toast.makeText(AppContextHolder.getContext(), "安装的版本低于已经存在的版本", Toast.LENGTH_SHORT).show();
                            onVersionDowngrade((QHDownloadResInfo) target);
                        }
                        if (state == 207) {
                            Toast.makeText(AppContextHolder.getContext(), DownloadResIds.StringRes.space_for_install_notenough, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Reached for every type other than 0, and for type 0 states other than 206
                    // and 207.
                    notifyListeners(target, type, state);
                    Logger.log("devlog", "end time:" + System.currentTimeMillis());
                }


            }
        });

    }

    private void onVersionDowngrade(QHDownloadResInfo info) {
    }


    @Override
    public boolean isInstalling(Context context, QHDownloadResInfo info) {
        // True when the pool reports an equal task as pending; equality is decided by the task
        // class.
        return removeMission(new InstallMissionTask(context, info));
    }

    private InstallManager() {
        // Registers this instance as the runner behind OutInstallProxy.
        OutInstallProxy.getInstance().setCoreRunner(this);
        installListeners = Collections.synchronizedList(new LinkedList<InstallStatusChangeListener>());
        uninstallListeners = Collections.synchronizedList(new LinkedList<UnInstallStatusChangeListener>());
        statusFilters = Collections.synchronizedList(new LinkedList<StatusFilterListener>());
        disableListeners = Collections.synchronizedList(new LinkedList<DisableAppStatusChangListener>());
        enableListeners = Collections.synchronizedList(new LinkedList<EnableAppStatusChangListener>());
        // A Vector, because afterExecute, MissionRemover and the install entry points reach it
        // from different threads.
        activeMissions = new Vector<PriorityTask>();
        missionQueue = new PriorityBlockingQueue<Runnable>();

        // One core thread and one maximum thread with a 10000 ms keep-alive make jobs run strictly
        // one after another; because core timeout is allowed below, the thread ends after 10 s
        // idle.
        installPool = new PausableThreadPoolExecutor(1, 1, 10000, TimeUnit.MILLISECONDS, missionQueue,
                new NamedThreadFactory("InstallMission")) {

            @Override
            protected void afterExecute(Runnable task, Throwable throwable) {
                super.afterExecute(task, throwable);
                // Only install tasks are tracked. Any equal entry is removed first so the list
                // holds this instance, which a MissionRemover clears 1000 ms later. During that
                // second, isMissionQueued and isMissionPending report the task, which blocks a
                // repeat install of the same record.
                if (task instanceof InstallMissionTask) {
                    InstallMissionTask mission = (InstallMissionTask) task;
                    activeMissions.remove(task);
                    activeMissions.add(mission);
                    // 一秒钟之后移除
                    BackgroundExecutors.getDefault().runDelayed(new MissionRemover(mission, activeMissions), 1000);
                }
            }
        };
        installPool.allowCoreThreadTimeOut(true);
    }

    /**
     * Double-checked locking on lock; once the instance exists, later calls skip the lock.
     */
    public static InstallManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InstallManager();

                }
            }
        }
        return instance;
    }

    /**
     * Only asks the pool whether an equal task is pending; despite its name, it removes nothing.
     */
    private boolean removeMission(PriorityTask task) {
        return installPool.isPending(task);
    }

    private boolean isMissionQueued(PriorityTask task) {
        return activeMissions.contains(task);
    }

    /**
     * Checks activeMissions, which holds only install tasks that finished within about the last
     * second, not tasks still waiting in the pool.
     */
    public boolean isMissionPending(Context cxt, QHDownloadResInfo info) {
        InstallMissionTask task = new InstallMissionTask(cxt, info);

        return activeMissions.contains(task);
    }

    /**
     * Requires both root support from RootManager and the stored package-manager-available
     * preference, which defaults to false.
     */
    public boolean isRootInstallSupported() {
        return RootManager.getInstance().isSupportRoot() && isPackageManagerAvailable();
    }

    public boolean isPackageManagerAvailable() {
        return AppstoreSharePref.getPackageManagerAvailableKey(false);
    }

    /**
     * Writes the same key that isPmInstallSupported reads; an unset key reads as true.
     */
    public void setPmInstallSupported(boolean isPmInstall) {
        AppstoreSharePref.setBooleanSetting("SupportPmInstallKEY", isPmInstall);
    }

    public boolean isPmInstallSupported() {
        return AppstoreSharePref.getBooleanSetting("SupportPmInstallKEY", true);
    }


    /**
     * Delayed job scheduled from afterExecute that removes one finished task from the shared list.
     */
    class MissionRemover implements Runnable {
        private PriorityTask mission;
        private List<PriorityTask> missions;

        public MissionRemover(PriorityTask task, List<PriorityTask> tasks) {
            mission = task;
            missions = tasks;
        }

        @Override
        public void run() {
            missions.remove(mission);
        }
    }


    /**
     * Called by notifyListeners for type 2; returning true unregisters the filter after that call.
     */
    public interface StatusFilterListener {
        /**
         * 通知安装结果
         *
         * @param pkg         产品信息
         * @param installFlag 安装结果
         * @return true, 完成动作，接下来将会移除本身
         */
        public boolean filterStatus(ProductInfo pkg, int installFlag);
    }

    /**
     * Unconditionally true; no platform or setting is checked.
     */
    public static boolean isInstallSupported() {
        return true;
    }


}
