/*
 * Clears stored package data for the APK path in the intent's "apk_file_path" extra. It then
 * starts NormalInstallTransferActivity of the "appstorecoreutils" plugin with a copy of the intent
 * and returns the boolean result of that start call.
 */
package com.qihoo.appstore.downloadshell.install;

import android.content.Context;
import android.content.Intent;

import com.qihoo.appstore.utils.IntentChecker;
import com.qihoo360.i.Factory;
import com.qihoo360.mobilesafe.appstore.AppStorePackageManager;

/**
 * 安装处理类
 *
 */
public class InstallActivityStartHandler implements IntentChecker {

	@Override
	public boolean canHandle(Context context, Intent intent) {
		String filePath = intent.getStringExtra("apk_file_path");
		AppStorePackageManager.clearPackageData(filePath);
		return Factory.startActivity(context, new Intent(intent), "appstorecoreutils",
				"com.qihoo.appstorecoreutils.install.NormalInstallTransferActivity", Integer.MIN_VALUE);
	}
}
