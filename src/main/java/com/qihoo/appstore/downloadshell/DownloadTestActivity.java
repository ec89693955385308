/*
 * Demo screen that drives one download task from four buttons and shows its state and progress.
 * onCreate inflates the test layout, wires the buttons, takes the package name of a fixed
 * ApkResInfo as taskId, and registers for download, install and package callbacks; onDestroy
 * removes all three. Start, pause and cancel look the task up by taskId in Services.taskManager
 * and pass it to the download controller or service client. Download and install callbacks for
 * that same taskId rewrite the progress text, and the fourth button throws an ArithmeticException.
 */
package com.qihoo.appstore.downloadshell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.install.InstallStatusChangeListener;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.utils.Logger;

public class DownloadTestActivity extends Activity implements View.OnClickListener
        , DownloadObserver,LocalApkMgr.PackageChangeListener,InstallStatusChangeListener {
	
	private String taskId; // 此demo例子仅是对单个res进行操作
	
	private TextView progressText;
	private Button startButton;
	private Button pauseButton;
	private Button cancelButton;
	private Button crashButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DownloadResIds.LayoutRes.activity_download_test);
		
		progressText = (TextView)findViewById(DownloadResIds.IdRes.download_process_text);
		startButton = (Button)findViewById(DownloadResIds.IdRes.download_start_btn);
		pauseButton = (Button)findViewById(DownloadResIds.IdRes.download_pause_btn);
		cancelButton = (Button)findViewById(DownloadResIds.IdRes.download_cancel_btn);
		crashButton = (Button)findViewById(DownloadResIds.IdRes.download_crash_btn);
		
		startButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		crashButton.setOnClickListener(this);
		
		ApkResInfo info = newInstance();
		
		// The package name becomes the task ID; onDownloadChange and installStatusChange compare
		// info.taskId against it, so only this one task updates the screen.
		taskId = info.getResPackageName();
		
		// 要想后续监听任务的状态变化，一定要调用Services.tipDialogs.addObserver
		Services.tipDialogs.addObserver(this);
		
		// 以下可选，如果有需求对安装状态做监听，可以addInstallListener，onApkInfoAdded
		InstallManager.getInstance().addInstallListener(this);
		LocalApkMgr.getInstance().addPackageChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes each of the three registrations made in onCreate before the superclass call, so
		// no callback reaches a destroyed activity.
		Services.tipDialogs.deleteObserver(this);
		InstallManager.getInstance().removeInstallListener(this);
		LocalApkMgr.getInstance().removePackageChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// An if/else chain rather than a switch: case labels need constant expressions, and this
		// compiles whether or not the R.id values behind IdRes are constants.
		if (id == DownloadResIds.IdRes.download_start_btn) {
			startDownload();
		} else if (id == DownloadResIds.IdRes.download_pause_btn) {
			pauseDownload();
		} else if (id == DownloadResIds.IdRes.download_cancel_btn) {
			cancelDownload();
		} else if (id == DownloadResIds.IdRes.download_crash_btn) {
			triggerCrash();
		}
	}
	
	// 业务线，当ResInfo的downloadStatus状态改变时，这个方法就会一直被回调
	@Override
	public void onDownloadChange(QHDownloadResInfo info) {
		if(info != null && TextUtils.equals(info.taskId, taskId)) {
			updateProgress(info);
		}
	}
	
	// 业务线，当安装状态发生改变的时候，这个方法就会被一直回调
	@Override
	public boolean installStatusChange(QHDownloadResInfo info, int oldInstallStatus) {
		if(info != null && TextUtils.equals(info.taskId, taskId)) {
			updateProgress(info);
		}
		return false;
	}
	
	@Override
	public void onDataLoaded() {
		Log.d("DownloadTestActivity", "onInitialized");
	}
	
	@Override
	public void onUninstallDataLoaded() {
		Log.d("DownloadTestActivity", "onLoadUninstallInfoFinish");
	}
	
	@Override
	public void onPackageChanged(int changeType, Intent i, PackageInfo pack, String callerPkg) {
		Log.d("DownloadTestActivity", "onPackageChanged: pkgName=" + callerPkg + " status" + changeType);
	}
	
	private void updateProgress(QHDownloadResInfo info) {
		if(progressText != null) {
			// Uses the field taskId, which equals info.taskId because both callers filter on it
			// before calling here.
			progressText.setText("QHDownloadResInfo id=" + taskId + " status=" + info.downloadStatus + " progress=" + getProgress(info) + "%");
		}
		Log.d("DownloadTestActivity", "QHDownloadResInfo id=" + taskId + " status=" + info.downloadStatus + " progress=" + getProgress(info) + "%");
	}
	
	private void startDownload() {
		// Creates the task only when none exists for taskId; otherwise it restarts the existing
		// one unless its status is 190, 191 or 192, in which case the click does nothing.
		QHDownloadResInfo resInfo = Services.taskManager.findById(taskId);
		if (resInfo == null) {
			ApkResInfo info = newInstance();
			// The stat parameter string is built from fixed values plus the task ID and goes into
			// createOrFind with the new ApkResInfo.
			String param = StatHelper.buildParamString("Ha", "Ha", "Ha", "Ha", "0", taskId);
			resInfo = Services.taskManager.createOrFind(info, param);
			// Set on the new record before startDownload so the task starts with wifi auto
			// download "0" and autoInstall 1.
			resInfo.setWifiAutoDownload("0");
			resInfo.autoInstall = 1;
			Services.downloadController.startDownload(resInfo);
		} else if (resInfo.downloadStatus != 190
				&& resInfo.downloadStatus != 191
				&& resInfo.downloadStatus != 192) {
			// autoInstall is forced to 1 on an existing record too before restarting it.
			resInfo.autoInstall = 1;
			Services.downloadController.startDownload(resInfo);
		}
	}
	
	private void pauseDownload() {
		QHDownloadResInfo resInfo = Services.taskManager.findById(taskId);
		if (resInfo != null) {
			// Pause goes through downloadController.stopDownload, while cancel uses
			// serviceClient.cancelDownload; when no task exists, both only write a message saying
			// so into the progress text.
			Services.downloadController.stopDownload(resInfo);
		} else {
			if(progressText != null) {
				progressText.setText("QHDownloadResInfo id=" + taskId  + " 不存在该任务");
			}
		}
	}
	
	private void cancelDownload() {
		QHDownloadResInfo resInfo = Services.taskManager.findById(taskId);
		if (resInfo != null) {
			Services.serviceClient.cancelDownload(resInfo);
		} else {
			if(progressText != null) {
				progressText.setText("QHDownloadResInfo id=" + taskId  + " 不存在该任务");
			}
		}
	}
	
	private void triggerCrash() {
		// Integer division by zero throws an uncaught ArithmeticException on the UI thread.
		int x = 3 / 0;
		Logger.log("tester", "test");
	}
	
	/**
	 * Each call builds a new ApkResInfo with the same fixed package, version, size, URL and MD5;
	 * onCreate reads only its package name, while startDownload passes the whole object to
	 * createOrFind.
	 */
	public static ApkResInfo newInstance() {
		ApkResInfo appInfo = new ApkResInfo();
		appInfo.resPackageName = "com.ihuayue.jingyu";
		appInfo.versionCode = "97";
		appInfo.resName = "鲸鱼阅读";
		appInfo.logoUrl = "http://img.example/t01ea357288319330da.webp";
		appInfo.resSize = 15659116L;
		appInfo.downloadUrl = "http://apk.example/171010/369f2de5778cea55eb7a6e3987097b4e/com.ihuayue.jingyu_97.apk";
		appInfo.resMd5 = "369f2de5778cea55eb7a6e3987097b4e";
		appInfo.serverId = "3844586";
		return appInfo;
	}
	
	public static int getProgress(QHDownloadResInfo info) {
		// The cast makes currentBytes a float before the multiply by 100, so the arithmetic is
		// done in float and the result is truncated. Example: 7829558 of 15659116 bytes gives
		// 782955800 / 15659116 = 50.0, so 50; a null info or totalBytes 0 gives 0.
		return ((info != null && info.totalBytes != 0) ? (int) ((float) info.currentBytes * 100 / info.totalBytes) : 0);
	}
}
