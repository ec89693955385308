/*
 * Runs the self-update flow: it fetches the update JSON, decides whether to prompt, and starts an
 * install or download once the user agrees. requestUpdate queues a Volley request whose response
 * becomes an UpdateInfo and goes to showDialogOrPrompt; null stands for no update after a size of
 * 0 or a network error. showDialogOrPrompt combines shouldShowDialog's time check with the
 * caller's mode to decide whether to launch UpdateDialogActivity, whose positive button calls
 * downloadUpdate. downloadUpdate cancels an older task for this package, then installOrDownloadApk
 * installs a finished APK or starts a download keyed by package name plus versionCode.
 */
package qihoo.answer.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.huajiao.million.R;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.thread.ThreadUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holds only the most recent request; calling requestUpdate again replaces it, so
     * cancelRequest affects only the latest one.
     */
    private JsonObjectRequest updateRequest;

    /**
     * Mode 1 always ends in a dialog, including "already latest" or a throttled offer. Other modes
     * show one only when shouldShowDialog allows it.
     */
    public void requestUpdate(final int mode) {
        String url = UrlBuilder.buildIsUpdateUrl(AppContextHolder.getContext());
        updateRequest = new JsonObjectRequest(UrlBuilder.buildStatUrl(url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UpdateInfo info = UpdateInfo.parseFromJson(response);
                        // A positive size is the test for a real offer; a non-zero errno or an
                        // empty "data" leaves size 0 and is reported as null.
                        if (info.size > 0) {
                            showDialogOrPrompt(info, mode);
                        } else {
                            showDialogOrPrompt(null, mode);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showDialogOrPrompt(null, mode);
            }
        });
        updateRequest.setTag(TAG);
        // Caching is turned off so each check reaches the server.
        updateRequest.setShouldCache(false);
        VolleyHttpClient.getInstance().addToQueue(updateRequest);
    }

    public void cancelRequest() {
        if (updateRequest != null) {
            updateRequest.cancel();
        }
    }


    public void downloadUpdate(final Context context, final UpdateInfo info) {
        // If the stored task's versionCode is not numeric, the catch leaves this at 0 and the task
        // is cancelled below.
        int lastVersionCode = 0;
        QHDownloadResInfo qhDownloadResInfo = null;
        try {
            // 6: 当前应用版本号
            int mCurVersion = Integer.parseInt(DeviceInfo.getParam(6));
            if (context == null || info == null || info.versionCode <= mCurVersion) {
                return;
            }
            qhDownloadResInfo = Services.taskManager.findByPackage(context.getPackageName());
            if (qhDownloadResInfo != null) {
                lastVersionCode = Integer.parseInt(qhDownloadResInfo.versionCode);
            }
        } catch (NumberFormatException e) {
        }

        // Example: a stored task for 120 with an offer of 121 is cancelled; a task already for 121
        // is kept so it can be installed or resumed.
        if (qhDownloadResInfo != null && lastVersionCode < info.versionCode) {
            Services.serviceClient.cancelDownload(qhDownloadResInfo);
        }

        installOrDownloadApk(context, info);
    }


    private void installOrDownloadApk(final Context context, final UpdateInfo mUpdateInfo) {
        // Looks up the task by package name plus versionCode, the same id UpdateDialogActivity
        // uses to pick its button label.
        QHDownloadResInfo info = Services.taskManager.findById(context.getPackageName() + mUpdateInfo.versionCode);
        if (info != null && !TextUtils.isEmpty(info.savedPath)) {
            // 200: 下载完成
            boolean isNeedInstall = info.downloadStatus == 200;
            File file = new File(info.savedPath);
            boolean isFileExists = file.exists();
            // Installs only when the download finished (status 200) and the file still exists. A
            // finished task whose file was deleted goes to the download path.
            if (isNeedInstall && isFileExists) {
                InstallManager.getInstance().install(AppContextHolder.getContext(), info);
            } else {
                ApkResInfo appInfo = buildApkResInfo(context, mUpdateInfo);
                QHDownloadResInfo downloadInfo = Services.taskManager.createOrFind(appInfo, StatHelper.buildShortParamString("self_update", appInfo.serverId));
                Services.downloadController.customDownload(downloadInfo, null, null);
            }
        } else {
            // With no task or no saved path, both branches build the same ApkResInfo and start a
            // download through createOrFind.
            ApkResInfo appInfo = buildApkResInfo(context, mUpdateInfo);
            QHDownloadResInfo downloadInfo = Services.taskManager.createOrFind(appInfo, StatHelper.buildShortParamString("self_update", appInfo.serverId));
            Services.downloadController.customDownload(downloadInfo, null, null);
        }
    }


    /**
     * Returns false for null. Otherwise it returns true when the last display is older than
     * upgradeRate days, e.g. rate 2 gives 172,800,000 ms.
     */
    public static boolean shouldShowDialog(UpdateInfo remoteInfo) {
        boolean isShown = false;
        if (remoteInfo != null) {
            /**
             * 获取 对话框弹出周期: 如果没拿到服务端周期值, 默认1天
             */
            int cycleDays = remoteInfo.upgradeRate;
            // With nothing stored, the default of 1 ms after the epoch makes the elapsed time
            // exceed any cycle, so the first check shows the dialog.
            long lastShowShownCycle = AppstoreSharePref.getLongSetting("update_show_dialog_cycle", 1L);
            if (lastShowShownCycle == 0 || (System.currentTimeMillis() - lastShowShownCycle) > 86400000L * cycleDays) {
                isShown = true;
            }
        }
        return isShown;
    }

    private void showDialogOrPrompt(final UpdateInfo remoteInfo, final int mode) {
        if (shouldShowDialog(remoteInfo)) {
            // This branch is reached only with non-null remoteInfo, so the inner condition holds.
            // The activity starts 3000 ms later, and the request is cancelled after launch.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (remoteInfo != null || mode != 0) {
                        Intent intent = new Intent(AppContextHolder.getContext(), UpdateDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("KEY_UPDATE_INFO", remoteInfo);
                        AppContextHolder.getContext().startActivity(intent);
                        cancelRequest();
                    }
                }
            }, 3000);

        } else {
            // Mode 1 launches at once even when remoteInfo is null, which makes the activity show
            // the "already latest" dialog.
            if (mode == 1) {
                Intent intent = new Intent(AppContextHolder.getContext(), UpdateDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("KEY_UPDATE_INFO", remoteInfo);
                AppContextHolder.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Returns null for null input. The package name comes from UrlFilter.PACKAGE_NAME rather than
     * the context, and the versionCode is stored as a string.
     */
    private static ApkResInfo buildApkResInfo(final Context context, UpdateInfo mUpdateInfo) {
        ApkResInfo appInfo = null;
        if (mUpdateInfo != null) {
            appInfo = new ApkResInfo();
            appInfo.downloadUrl = mUpdateInfo.downloadUrl;
            appInfo.resPackageName = UrlFilter.PACKAGE_NAME;
            appInfo.resSize = mUpdateInfo.size;
            appInfo.versionCode = mUpdateInfo.versionCode + "";
            appInfo.versionName = mUpdateInfo.versionName;
            appInfo.resName = context.getString(R.string.app_name);
            appInfo.resMd5 = mUpdateInfo.md5;
            appInfo.logoUrl = "";
            appInfo.serverId = mUpdateInfo.serverId;
        }
        return appInfo;
    }
}
