/*
 * Connects download and package events to the notification singleton. Every task change is
 * forwarded to updateNotification. A package change with state 0 or 1 triggers
 * refreshNotification, which matters because the success count depends on whether a package is
 * installed. The two data-loaded callbacks do nothing.
 */
package com.qihoo.appstore.downloadshell.download;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.Logger;

public class DownloadNotificationObserver implements DownloadObserver, LocalApkMgr.PackageChangeListener {

	@Override
	public void onDownloadChange(QHDownloadResInfo task) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationObserver", "resName:" + task.resName + " , packageName:" + task.resId
					+ " , status:" + task.downloadStatus);
		}
		DownloadNotificationManager.getInstance().updateNotification(task);
	}

	@Override
	public void onDataLoaded() {
	}

	@Override
	public void onUninstallDataLoaded() {
	}

	@Override
	public void onPackageChanged(int state, Intent intent, PackageInfo info, final String pkgName) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationObserver", "status:" + state + " ,pkgName:" + pkgName);
		}
		if (state == 0 || 1 == state) {
			DownloadNotificationManager.getInstance().refreshNotification();
		}
	}

}
