/*
 * Launches a named plugin by stepping a small state machine from run(): it checks whether the
 * plugin is installed, compares versions, checks the network, and then starts an install, load or
 * download task, or launches the plugin directly. States that start a task return the exit state,
 * so the final launch happens later in a TaskListener that PluginTaskManager calls back with
 * progress, status and result. The loading dialog, the launch callbacks, the cancelled and loaded
 * flags and the current download listener are shared between the state steps and those
 * asynchronous callbacks. complete() and completeLaunch() both report to the callbacks and then
 * clear them.
 */
package com.qihoo.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norretro.dialog.CommonDialog;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.plugin.config.PluginStats;
import com.qihoo.productdatainfo.constants.StatConstants;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Marker;
import com.qihoo.utils.ToastUtils;
import com.qihoo.utils.net.NetworkUtils;

import java.util.HashSet;

public class PluginLauncher2 implements Marker, Runnable {

    /**
     * Loading dialog shown while a task runs; it stays null when there is no activity or the
     * host's onCancel() returns true, so every use checks for null.
     */
    private PluginDownloadDialog dialog;
    String pluginName;
    Intent intent;
    Activity activity;

    /**
     * Launch callbacks kept in a set, so adding the same instance twice still notifies it once.
     */
    HashSet<LaunchCallback> callbacks = new HashSet<>();
    /**
     * Set from the download result and reported by complete().
     */
    boolean loaded = false;
    /**
     * Set when the user cancels the loading dialog or the data-network prompt, and passed to
     * callbacks by complete().
     */
    boolean cancelled = false;
    /**
     * Text of each added callback, kept only to build the message thrown when dismissing the
     * dialog fails.
     */
    private StringBuilder callbackLog = new StringBuilder();
    protected PluginTask.PluginHost listener;
    /**
     * Listener currently registered with PluginTaskManager; it is replaced each time a task is
     * started and set to null when a download finishes.
     */
    private PluginTaskManager.TaskListener downloadCallback = null;

    public PluginLauncher2(Activity ctx, String pluginName, Intent intent) {
        this.activity = ctx;
        this.pluginName = pluginName;
        this.intent = intent;
    }

    /**
     * Tears the launch down: it dismisses the dialog, reports the stored loaded and cancelled
     * flags to each callback, cancels this plugin's task, unregisters the listener and drops the
     * activity reference.
     */
    public void complete() {
        dismissDialog(dialog, callbackLog);
        if (callbacks != null) {
            for (LaunchCallback callback : callbacks) {
                callback.onLaunched(activity, pluginName, intent, loaded, cancelled);
            }
            callbacks.clear();
        }
        PluginTaskManager.getInstance().cancelTask(pluginName);
        PluginTaskManager.getInstance().removeListener(downloadCallback);
        activity = null;
    }

    void setListener(PluginTask.PluginHost listener) {
        this.listener = listener;
    }

    /**
     * The callback's text is appended even when the set already holds it.
     */
    void addCallback(LaunchCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
            callbackLog.append(callback);
        }
    }

    /**
     * Does nothing for a null or empty plugin name; otherwise it starts the state machine at state
     * 1.
     */
    @Override
    public void run() {
        if (!TextUtils.isEmpty(pluginName)) {
            runStates(1);
        }
    }

    /**
     * Loops until a step returns 7. For example, an installed built-in plugin whose version is
     * older than the bundled one goes 1 → 2 → 3 → 7, and its launch then waits for the install
     * task's result.
     */
    protected void runStates(int initState) {
        int state = initState;
        while (state != 7) state = nextState(state);
    }

    /**
     * Cases 3, 5 and 6 leave state at 7, because the task or launch they start finishes the flow
     * on its own.
     */
    protected int nextState(int initState) {
        int state = 7; // exit state
        switch (initState) {
            case 1: // check local plugin
                state = checkLocalPlugin();
                break;
            case 2: // check version
                state = checkVersion();
                break;
            case 3: // run install task
                startDownload();
                break;
            case 4: // check network
                state = checkNetwork();
                break;
            case 5: // run load task
                startDownloadWithListener();
                break;
            case 6: // launch plugin
                completeLaunch();
                break;
            default:
                break;
        }
        return state;
    }

    protected int checkLocalPlugin() {
        return isPluginAvailable() ? 2 : 4;
    }

    /**
     * For a built-in plugin served by a PluginInstaller host and not running in this process, an
     * installed version of 3 against a bundled 5 gives state 3 (install again), while 5 against 5
     * gives state 5 (load). Every other plugin goes straight to launch.
     */
    protected int checkVersion() {
        if (PluginUtils.isBuiltinPlugin(pluginName) && listener != null && listener instanceof PluginInstaller && !PluginUtils.isRunningInCurrentProcess(pluginName)) {
            // installed version older than the one in the bundled config
            return listener.getVersion(pluginName) < com.qihoo.plugin.config.PluginConfig.getPluginVersion(pluginName) ?
                    3
                    : 5;
        } else {
            // other plugins
            return 6;
        }
    }

    /**
     * Built-in plugins are installed locally, so they skip the network check. Other plugins
     * download right away when isConnected(false) holds, stop with a toast when no network is
     * available, and otherwise ask the user first. All non-built-in paths end the state machine
     * here.
     */
    protected int checkNetwork() {
        if (PluginUtils.isBuiltinPlugin(pluginName)) {
            return 3;
        } else {
            if (NetworkUtils.isConnected(false)) {
                onUpdateConfirmed(null);
            } else if (!NetworkUtils.isAvailable()) { // no network
                Context ctx = AppContextHolder.getContext();
                showToast(ctx, ctx.getString(R.string.download_dlg_tip_no_network));
                TaskHashRegistry.getInstance().release(this);
            } else {
                showUpdateDialog((PluginConfig) null);
            }
            return 7; // exit state
        }
    }

    /**
     * Toasts appear only in debug builds and only for a non-empty message.
     */
    protected void showToast(final Context context, final String message) {
        if (Logger.isDebug() && context != null) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(context, message);
            }
        }
    }

    /**
     * Asks the host when one is set; otherwise it falls back to PluginUtils.
     */
    protected boolean isPluginAvailable() {
        if (listener != null) {
            return listener.isInstalled(pluginName);
        }
        return PluginUtils.isPluginAvailable(pluginName);
    }

    /**
     * The listener is registered before the task lookup, so a task that is already running for
     * this plugin still reports progress and its result here. A new install task is created only
     * when none exists.
     */
    protected void startDownload() {
        downloadCallback = createDownloadCallback();
        PluginTaskManager.getInstance().addListener(downloadCallback);
        dialog = showLoadingDialog();

        final PluginTask task = PluginTaskManager.getInstance().getTask(pluginName);
        if (task == null) {
            notifyProgress(0);
            PluginTask installTask = new LocalInstallTask(pluginName);
            installTask.callback = listener;
            installTask.priority = 2;
            PluginTaskManager.getInstance().putTask(pluginName, installTask);
            installTask.start((PluginConfig) null);
        }
    }

    /**
     * Without a host there is nothing to load, so the plugin is launched at once.
     */
    protected void startDownloadWithListener() {
        if (listener == null) {
            completeLaunch();
        } else {
            downloadCallback = createDownloadCallback();
            PluginTaskManager.getInstance().addListener(downloadCallback);
            dialog = showLoadingDialog();
            final PluginTask task = PluginTaskManager.getInstance().getTask(pluginName);
            if (task == null) {
                notifyProgress(0);
                PluginTask loadTask = new PluginLoadTask(pluginName);
                loadTask.callback = listener;
                loadTask.priority = 2;
                PluginTaskManager.getInstance().putTask(pluginName, loadTask);
                loadTask.start((PluginConfig) null);
            }
        }
    }

    /**
     * Tells the store that the install finished without a launch, using the application context
     * when the activity has been released.
     */
    protected void fallbackLaunch() {
        if (PluginUtils.store != null) {
            Context ctx = (activity == null) ? AppContextHolder.getContext() : activity;
            PluginUtils.store.onInstalled(ctx, pluginName, intent, false);
        }
    }

    /**
     * Removes this launcher from the registry, then reports the real launch result to each
     * callback and clears the set, so a later notifyCallbacks() reaches no one.
     */
    protected boolean completeLaunch() {
        boolean launched = launchPlugin();

        TaskHashRegistry.getInstance().remove(this);

        dismissDialog(dialog, callbackLog);
        if (callbacks != null) {
            for (LaunchCallback callback : callbacks) {
                callback.onLaunched(activity, pluginName, intent, launched, false);
            }
            callbacks.clear();
        }

        reportInstallStat();
        return launched;
    }

    /**
     * Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added when only the application context is left.
     */
    protected boolean launchPlugin() {
        Context ctx = (activity == null) ? AppContextHolder.getContext() : activity;
        if (!(ctx instanceof Activity) && intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (PluginUtils.store != null) {
            PluginUtils.store.onInstallResult(pluginName, intent);
        }

        boolean launched = false;
        if (listener != null) {
            // Without a host the result stays false, but the store is still told about the
            // install.
            launched = listener.startActivity(ctx, pluginName, intent);
        }

        if (PluginUtils.store != null) {
            PluginUtils.store.onInstalled(ctx, pluginName, intent, launched);
        }
        return launched;
    }

    /**
     * Nothing is reported while the host says it is updating, or when the plugin's version code is
     * not positive.
     */
    protected void reportInstallStat() {
        if (listener == null || !listener.isUpdating()) {
            int versionCode = getVersionCode();
            if (versionCode > 0) {
                PluginStats.reportInstall(StatConstants.Plugin.ACTION_LAUNCH, pluginName, String.valueOf(versionCode));
            }
        }
    }

    private int getVersionCode() {
        return PluginUtils.getPluginVersion(pluginName);
    }

    /**
     * If dismiss() throws IllegalArgumentException, it rethrows a RuntimeException whose message
     * lists the added callbacks and, for a PluginDownloadDialog, its context, so the crash shows
     * who held the launch.
     */
    private void dismissDialog(final Dialog dialog, StringBuilder log) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                if (dialog instanceof PluginDownloadDialog) {
                    log.append(";context:").append(((PluginDownloadDialog) dialog).getContext2());
                }
                throw new RuntimeException("plugin leaks,callbacks:" + log.toString());
            }
        }
    }

    /**
     * Sends the same percentage to the dialog and to each callback.
     */
    private void notifyProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
        if (callbacks != null) {
            for (LaunchCallback callback : callbacks) {
                callback.onProgress(pluginName, progress);
            }
        }
    }

    /**
     * With no config the new version is -1, so an existing download record never counts as older.
     * In that case a task that already exists is reused: its priority is raised to 2 and the
     * listener is attached. When the record's version is 3 and the config's is 5, the old task is
     * cancelled and a new one is submitted. It returns false only for a null name.
     */
    private boolean downloadPlugin(final String pluginName, final PluginConfig config, final PluginTaskManager.TaskListener listener, final boolean showDlg) {
        if (pluginName == null) {
            return false;
        }
        int newVersion = (config == null ? -1 : Integer.valueOf(config.verCode));

        QHDownloadResInfo info = PluginTaskManager.getInstance().getResInfo(this.pluginName);
        if (info != null) {
            int oldVersion = Integer.valueOf(info.versionCode);
            if (oldVersion < newVersion) {
                PluginTaskManager.getInstance().cancelTask(this.pluginName);
            } else {
                boolean taskExists = PluginTaskManager.getInstance().hasTask(this.pluginName);
                if (taskExists) {
                    PluginTask task = PluginTaskManager.getInstance().getTask(this.pluginName);
                    if (task != null) {
                        task.setPriority(2);
                    }
                    if (listener != null) {
                        PluginTaskManager.getInstance().addListener(listener);
                    }
                    return true;
                }
            }
        }

        // Registering and submitting are posted to the main looper, so the call returns true
        // before the download is queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PluginTaskManager.getInstance().addListener(listener);
                PluginTaskManager.getInstance().submit(pluginName, config, listener, PluginLauncher2.this.listener, showDlg, true, 2);
            }
        });

        return true;
    }

    /**
     * The negative button cancels the dialog, which fires the cancel listener below: it marks the
     * launch cancelled and releases it from the registry. No dialog appears without an activity,
     * yet the method still returns true.
     */
    protected boolean showUpdateDialog(final PluginConfig config) {
        CommonDialog.ButtonListener saveListener = new CommonDialog.ButtonListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.cancel();
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                onUpdateConfirmed(config);
                dialog.dismiss();
            }
        };
        if (activity != null) {
            new CommonDialog.Builder(activity)
                    .setButtonListener(saveListener)
                    .setTitle((CharSequence) AppContextHolder.getContext().getString(R.string.dialog_title))
                    .setContent((CharSequence) AppContextHolder.getContext().getString(R.string.plugin_data_net_notify_msg))
                    .setPositiveText(AppContextHolder.getContext().getString(R.string.plugin_data_net_download))
                    .setNegativeText(AppContextHolder.getContext().getString(R.string.plugin_data_net_notdownload))
                    .setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelled = true;
                            TaskHashRegistry.getInstance().release(PluginLauncher2.this);
                        }
                    }).create().show();
        }
        return true;
    }

    /**
     * Shows the loading dialog before starting the download and closes it again if the download
     * could not start.
     */
    private void onUpdateConfirmed(PluginConfig config) {
        dialog = showLoadingDialog();
        downloadCallback = createDownloadCallback();
        if (!downloadPlugin(pluginName, config, downloadCallback, true)) {
            dismissDialog(dialog, callbackLog);
        }
    }

    /**
     * Each event is ignored unless its name matches this plugin, compared case-insensitively.
     */
    private PluginTaskManager.TaskListener createDownloadCallback() {
        return new PluginTaskManager.TaskListener() {
            @Override
            public void onProgress(String name, int percent) {
                if (PluginLauncher2.this.pluginName.equalsIgnoreCase(name)) {
                    notifyProgress(percent);
                }
            }

            @Override
            public void onStatus(String name, int downloadStatus) {
                if (!PluginLauncher2.this.pluginName.equalsIgnoreCase(name)) return;
                // Status 200 is skipped. Any other finished status ends the launch as a failure:
                // it shows an error toast, closes the dialog, unregisters and notifies the
                // callbacks.
                if (200 != downloadStatus) {
                    if (DownloadStatus.isFinished(downloadStatus)) {
                        showDownloadError(downloadStatus);
                        dismissDialog(dialog, callbackLog);
                        removeCallbackListener();
                        notifyCallbacks(false, false);
                        return;
                    }
                }
            }

            @Override
            public void onResult(String name, boolean success) {
                if (!PluginLauncher2.this.pluginName.equalsIgnoreCase(name)) return;

                dismissDialog(dialog, callbackLog);
                if (success) {
                    // On success the full launch path runs; on failure the store is told through
                    // fallbackLaunch() and the callbacks receive launched=false.
                    completeLaunch();
                } else {
                    Context context = AppContextHolder.getContext();
                    if (Logger.isDebug()) {
                        Toast.makeText(context, context.getString(R.string.load_plugin_failed), Toast.LENGTH_SHORT).show();
                    }
                    fallbackLaunch();
                    notifyCallbacks(false, false);
                }
                loaded = success;
                removeCallbackListener();
            }

            // Removes the field's current listener rather than this instance, then clears the
            // field so complete() has nothing left to remove.
            public void removeCallbackListener() {
                PluginTaskManager.getInstance().removeListener(downloadCallback);
                downloadCallback = null;
            }
        };
    }

    /**
     * The cancel listener only marks the launch cancelled; the dismiss listener releases the
     * registry entry however the dialog closes.
     */
    private PluginDownloadDialog showLoadingDialog() {
        PluginDownloadDialog dialog = null;
        if (activity != null && (listener == null || !listener.onCancel())) {
            dialog = new PluginDownloadDialog(activity);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TaskHashRegistry.getInstance().release(PluginLauncher2.this);
                }
            });
            dialog.show();
        }
        return dialog;
    }

    private void showDownloadError(int downloadState) {
        Context context = AppContextHolder.getContext();
        // 488: not enough storage space
        String message = (downloadState == 488)
                ? context.getString(R.string.fail_insufficient_space)
                : context.getString(R.string.fail_net_error);
        showToast(context, message);
    }

    /**
     * Unlike completeLaunch(), this skips null entries and leaves the set intact.
     */
    protected void notifyCallbacks(boolean launched, boolean cancelled) {
        for (LaunchCallback callback : callbacks) {
            if (callback != null) {
                callback.onLaunched(activity, pluginName, intent, launched, cancelled);
            }
        }
    }

    /**
     * onProgress receives percentages starting at 0. onLaunched fires when the flow ends, with the
     * launch result and whether the user cancelled.
     */
    public interface LaunchCallback {
        void onProgress(String pluginName, int progress);

        void onLaunched(Activity activity, String pluginName, Intent intent, boolean launched, boolean cancelled);
    }
}
