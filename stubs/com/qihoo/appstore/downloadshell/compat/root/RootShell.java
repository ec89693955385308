/*
 * Stand-in for the root shell helpers (run as root, back up and remove system apps). There is no
 * root here: commands give no output and removals fail.
 */
package com.qihoo.appstore.downloadshell.compat.root;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.utils.ApkUtils2;

public class RootShell {
    public static String execRoot(String command, String[] args) {
        return "";
    }

    public static boolean isSuccess(String output) {
        return !TextUtils.isEmpty(output) && output.toLowerCase().contains("success");
    }

    public static String getBackupDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/360Download/backup/";
    }

    public static String getApkSignatureHash(Context context, String packageName, String apkPath) {
        return ApkUtils2.getApkSignature(apkPath);
    }

    public static void saveSuBackup(String key, String hash, Context context) {
    }

    public static boolean removeApp(Context context, String packageName, String args) {
        return isSuccess(execRoot("pm", new String[]{"uninstall", packageName}));
    }
}
