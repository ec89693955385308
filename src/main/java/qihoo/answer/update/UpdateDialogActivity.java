/*
 * Shows a self-update prompt for the UpdateInfo passed in the launch intent, then closes itself
 * when that prompt is dismissed. onCreate reads the parcelable under "KEY_UPDATE_INFO" and
 * compares its versionCode with the installed version from DeviceInfo.getParam(6). A missing info,
 * or one that is not newer, gets the "already latest" dialog; otherwise the update dialog is
 * shown. The update dialog's positive button hands the info to UpdateManager.downloadUpdate.
 * Showing it stores the current time under "update_show_dialog_cycle", which
 * UpdateManager.shouldShowDialog reads to throttle later prompts.
 */
package qihoo.answer.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norretro.dialog.CommonDialog;
import com.huajiao.million.R;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.utils.FileSizeFormatter;

public class UpdateDialogActivity extends Activity {

    /**
     * Checked in onCreate before a dialog is shown and reset to false by each dialog's dismiss
     * listener.
     */
    private boolean isDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getParcelable returns null when the key is absent, so updateInfo may be null even
            // though extras exist.
            UpdateInfo updateInfo = bundle.getParcelable("KEY_UPDATE_INFO");
            if (!isDialogShowing) {
                // 6: 当前应用版本号
                if (updateInfo != null && updateInfo.versionCode <= Integer.parseInt(DeviceInfo.getParam(6))
                        || updateInfo == null) {
                    // Example: installed version 120 with offered versionCode 120 lands here,
                    // while 121 goes to the update dialog. parseInt throws NumberFormatException
                    // if the device parameter is not numeric.
                    showUpToDateDialog(this);
                } else {
                    showUpdateDialog(this, updateInfo);
                }
            }
        } else {
            // With no extras at all there is nothing to show, so the activity closes without UI.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showUpToDateDialog(final Context context) {
        // The guard skips the dialog when the activity is already finishing, since a dialog cannot
        // attach to a finishing window.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.hideNegativeButton();
            builder.setTitle(context.getString(R.string.dialog_title))
                    .setContent(context.getString(R.string.be_latest_version))
                    .setPositiveText(context.getString(R.string.confirm))
                    .setButtonListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            CommonDialog dialog = builder.create();
            // An outside tap dismisses the dialog, which runs the dismiss listener below and so
            // also finishes the activity.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                    // The activity only hosts the dialog, so any dismissal (button, back or
                    // outside tap) ends it.
                    finish();
                }
            });
            dialog.show();
        }
    }

    private void showUpdateDialog(final Context context, final UpdateInfo info) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Task id is package name plus versionCode, e.g. "com.example.app" and 121 give
            // "com.example.app121"; UpdateManager.installOrDownloadApk looks tasks up with the
            // same id.
            String name = context.getPackageName() + info.versionCode;
            DownloadInfoBase downloadInfo = Services.taskManager.findById(name);
            // Status 200 marks a finished download; the positive label then reads install instead
            // of update with the formatted download size.
            boolean isDownloadDone = false;
            // 200: 下载完成
            if (downloadInfo != null && downloadInfo.downloadStatus == 200) {
                isDownloadDone = true;
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setTitle(context.getString(R.string.dialog_title))
                    .setNegativeText(context.getString(R.string.cancel))
                    .setPositiveText(isDownloadDone ? context.getString(R.string.self_update_install) : String.format(context.getString(R.string.self_update_update), FileSizeFormatter.formatFileSize(context, info.size)))
                    .setContent(String.format(context.getString(R.string.self_update_content1), info.versionName, info.message))
                    .setButtonListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                            // The application context is passed because this activity finishes as
                            // soon as the dialog is dismissed.
                            UpdateManager.getInstance().downloadUpdate(context.getApplicationContext(), info);
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            CommonDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                    finish();
                }
            });
            dialog.show();
            // The timestamp is written only after the dialog is shown, so throttling counts from
            // actual displays.
            AppstoreSharePref.setLongSetting("update_show_dialog_cycle", (System.currentTimeMillis()));
        }
    }


}
