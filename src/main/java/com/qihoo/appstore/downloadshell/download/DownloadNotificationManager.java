/*
 * Keeps a single status-bar notification with id 10008 in step with the download task list. A
 * single task change reaches updateNotification, which picks a state by that task's status.
 * refreshNotification instead cancels the posted notification and rebuilds it from the first
 * non-empty category, in the order downloading, paused, failed, succeeded. Each category's count
 * comes from queryTasks, which scans the task manager's map afresh on every call and skips tasks
 * rejected by isNotificationHidden. Every path ends in showNotification, so each new post replaces
 * the previous one under the same id.
 */
package com.qihoo.appstore.downloadshell.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.DownloadResIds;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadServiceClient2;
import com.qihoo.downloadservice.Services;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadNotificationManager implements DownloadServiceClient2.DownloadResultListener {
	/**
	 * Declared volatile so that the double-checked lazy creation in getInstance hands other
	 * threads a fully constructed instance.
	 */
	private static volatile DownloadNotificationManager instance;

	/**
	 * Read from AppContextHolder when the object is built, so that context must already be set
	 * before the first getInstance call; it is used to build the launch intent for the
	 * notification tap.
	 */
	private final String packageName = AppContextHolder.getContext().getPackageName();
	/**
	 * Fetched once and reused for every post and cancel.
	 */
	private final NotificationManager notificationManager = (NotificationManager) AppContextHolder.getContext().getSystemService(
			Context.NOTIFICATION_SERVICE);
	
	private DownloadNotificationManager() {
	}

	public static DownloadNotificationManager getInstance() {
		if (instance == null) {
			synchronized (DownloadNotificationManager.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new DownloadNotificationManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 根据任务信息，及时更新通知
	 */
	public void updateNotification(final QHDownloadResInfo item) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationManager", "status:"+ item.downloadStatus+",pkg:"+item.resId+" ,resName:"+item.resName);
		}
		// Hidden tasks are dropped before any status check, so they never change what is shown.
		if (isNotificationHidden(item)){
			return;
		}
		// The order of checks matters. A downloading task shows the downloading text only while
		// the network is connected; otherwise it falls through to the later checks.
		if (DownloadStatus.isDownloading(item.downloadStatus) && NetworkUtils.isConnected()) {
			showDownloadingNotification(item.resName);
		} else if (DownloadStatus.isPaused(item.downloadStatus) || isPausedStatus(item)) {
			showPauseNotification(item.resName);
		} else if (DownloadStatus.isError(item.downloadStatus)) {
			showErrorNotification(item.resName);
		} else if (DownloadStatus.isSuccess(item.downloadStatus)) {
			showSuccessNotification(item.resName);
		} else if (DownloadStatus.isCanceled(item.downloadStatus)) {
			// A canceled task has no notification of its own. The shared one is rebuilt from the
			// remaining tasks, or stays cleared if none fits a category.
			refreshNotification();
		}
	}

	/**
	 * 刷新通知
	 */
	public void refreshNotification() {
		try {
			// The cancel comes first so that no stale notification stays up when every category
			// turns out empty.
			notificationManager.cancel(10008);
		} catch (SecurityException e) {
			if (Logger.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		// queryTasks always returns a list, so these null checks never fail. Each getter runs a
		// fresh scan, so the downloading case scans twice. Passing null makes the show methods
		// take the name from the scanned list when only one task matches.
		if (getDownloadingTasks() != null && getDownloadingTasks().size() > 0) {
			showDownloadingNotification(null);
		} else if (getPausedTasks() != null && getPausedTasks().size() > 0) {
			showPauseNotification(null);
		} else if (getErrorTasks() != null && getErrorTasks().size() > 0) {
			showErrorNotification(null);
		} else if (getSuccessTasks() != null && getSuccessTasks().size() > 0) {
			showSuccessNotification(null);
		}
	}

	@Override
	public void onDownload(QHDownloadResInfo task) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationManager", "status:"+task.downloadStatus+",pkg:"+task.resId+" ,resName:"+task.resName);
		}
		// Wraps the single task so that both callbacks share the batch path.
		List<QHDownloadResInfo> list = new ArrayList<QHDownloadResInfo>();
		list.add(task);
		onBatchDownload(list);
	}
	
	@Override
	public void onBatchDownload(List<QHDownloadResInfo> taskList) {
		// A null or empty batch posts nothing.
		if (taskList == null || taskList.size() == 0)
			return;
		List<QHDownloadResInfo> lists = new ArrayList<QHDownloadResInfo>();
		for (QHDownloadResInfo task : taskList) {
			if (task != null){
				if (Logger.isDebugEnabled()) {
					Logger.debug("DownloadNotificationManager", "all  status:"+task.downloadStatus+",pkg:"+task.resId+" ,resName:"+task.resName);
				}
				if (!isNotificationHidden(task)) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("DownloadNotificationManager", "show notify status:"+task.downloadStatus+",pkg:"+task.resId+" ,resName:"+task.resName);
					}
					lists.add(task);
				}
			}
		}
		// Example: a batch of four tasks with one hidden leaves size 3, so the ticker and the text
		// use the multi-task strings formatted with 3.
		int size = lists.size();
		String notificationText = null;
		String tickerText = null;
		if (size > 1) {
			tickerText = AppContextHolder.getContext().getString(DownloadResIds.StringRes.download_notification_downloading_more_task_ticker, size);
			notificationText = AppContextHolder.getContext().getResources().getString(
					DownloadResIds.StringRes.download_notification_downloading_more_task_content, size);
		} else if (size == 1) {
			String taskName = lists.get(0).resName;
			// isNotificationHidden has already dropped tasks with empty names, so every entry in
			// lists has a non-empty resName here.
			Logger.assertTrue(!TextUtils.isEmpty(taskName));
			if (!TextUtils.isEmpty(taskName)) {
				tickerText = AppContextHolder.getContext().getString(DownloadResIds.StringRes.download_notification_downloading_one_task_ticker, taskName);
				notificationText = AppContextHolder.getContext().getResources().getString(
						DownloadResIds.StringRes.download_notification_downloading_one_task_content, taskName);
			}
		}
		// If every task was hidden, size is 0, the text stays null and nothing is posted. The null
		// action makes the tap open the app without setting an action.
		if (!TextUtils.isEmpty(notificationText)) {
			int smallImageRes = DownloadResIds.DrawableRes.download_notification_add_task_small;
			int largeImageRes = DownloadResIds.DrawableRes.download_notification_downloading_big;
			showNotification(smallImageRes, tickerText, notificationText,largeImageRes, null);
		}
	}

	private void showDownloadingNotification(String taskName) {
		String notificationText = "";
		List<String> list = getDownloadingTasks();
		int smallImageRes = DownloadResIds.DrawableRes.download_notification_downloading_small;
		int largeImageRes = DownloadResIds.DrawableRes.download_notification_downloading_big;
		// All four show methods choose their text the same way. With more than one matching task,
		// the count text wins even when a name was passed; next comes the passed name, then the
		// single queried name. Example: name "A" with two downloading tasks gives the multi-task
		// text formatted with 2, while a null name with one task uses that task's resName.
		if (list.size() > 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_downloading_more_task_content, list.size());
		} else if (!TextUtils.isEmpty(taskName)) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_downloading_one_task_content, taskName);
		} else if (list.size() == 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_downloading_one_task_content, list.get(0));
		}
		// With no matching task and no name, the text stays empty and nothing is posted. The empty
		// ticker means showNotification sets no ticker.
		if (!TextUtils.isEmpty(notificationText)) {
			// Each state passes its own action string, and that string becomes the action of the
			// launch intent.
			showNotification(smallImageRes, "", notificationText,largeImageRes, "download_start");
		}
	}

	private void showErrorNotification(String taskName) {
		String notificationText = "";
		List<String> list = getErrorTasks();
		int smallImageRes = DownloadResIds.DrawableRes.download_notification_download_fail_small;
		int largeImageRes = DownloadResIds.DrawableRes.download_notification_download_fail_big;
		if (list.size() > 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_error_more_task_content, list.size());
		} else if (!TextUtils.isEmpty(taskName)) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_error_one_task_content, taskName);
		} else if (list.size() == 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_error_one_task_content, list.get(0));
		}
		if (!TextUtils.isEmpty(notificationText)) {
			showNotification(smallImageRes, "", notificationText,largeImageRes, "download_stop");
		}
	}

	private void showPauseNotification(String taskName) {
		String notificationText = "";
		List<String> list = getPausedTasks();
		int smallImageRes = DownloadResIds.DrawableRes.download_notification_pause_download_small;
		int largeImageRes = DownloadResIds.DrawableRes.download_notification_pause_download_big;
		if (list.size() > 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_pause_more_task_content, list.size());
		} else if (!TextUtils.isEmpty(taskName)) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_pause_one_task_content, taskName);
		} else if (list.size() == 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_pause_one_task_content, list.get(0));
		}
		if (!TextUtils.isEmpty(notificationText)) {
			showNotification(smallImageRes, "", notificationText,largeImageRes, "download_pause");
		}
	}

	private void showSuccessNotification(String taskName) {
		String notificationText = "";
		List<String> list = getSuccessTasks();
		int smallImageRes = DownloadResIds.DrawableRes.download_notification_download_success_small;
		int largeImageRes = DownloadResIds.DrawableRes.download_notification_download_success_big;

		// getSuccessTasks counts only finished tasks whose package is not installed and whose file
		// still exists, so the count shrinks as packages get installed.
		if (list.size() > 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_success_more_task_content, list.size());
		} else if (!TextUtils.isEmpty(taskName)) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_success_one_task_content, taskName);
		} else if (list.size() == 1) {
			notificationText = AppContextHolder.getContext().getResources().getString(DownloadResIds.StringRes.download_notification_download_success_one_task_content, list.get(0));
		}
		if (!TextUtils.isEmpty(notificationText)) {
			showNotification(smallImageRes, "", notificationText,largeImageRes, "download_complete");
		}
	}

	/**
	 * Posts notification 10008 on the "download" channel. Tapping it opens the app with the
	 * given action; a null action opens it plainly.
	 */
	private void showNotification(int smallImageRes, String tickerText, String notificationText,int largeImageRes, String action) {
		Context context = AppContextHolder.getContext();
		Notification.Builder builder;
		// Notification channels exist from Android O onward. Creating the same "download" channel
		// on each post is allowed, and low importance keeps the post silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("download",
					context.getString(DownloadResIds.StringRes.download_notification_download_title), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "download");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(smallImageRes)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeImageRes))
				.setContentTitle(context.getString(DownloadResIds.StringRes.download_notification_download_title))
				.setContentText(notificationText)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		if (!TextUtils.isEmpty(tickerText)) {
			builder.setTicker(tickerText);
		}
		// getLaunchIntentForPackage returns null when the package has no launcher activity; in
		// that case the notification gets no tap action.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			if (action != null) {
				intent.setAction(action);
			}
			// Newer Android releases require a mutability flag such as FLAG_IMMUTABLE on a
			// PendingIntent. FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
			// instead of making another.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		try {
			// A SecurityException is caught so that a refused post never reaches the download
			// callbacks. The stack trace is printed only when debug logging is on.
			notificationManager.notify(10008, builder.build());
		} catch (SecurityException e) {
			if (Logger.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取正在下载的任务列表
	 */
	private List<String> getDownloadingTasks() {
		return queryTasks(false, true, false, false, false);
	}

	/**
	 * 获取已暂停状态的任务列表
	 */
	private List<String> getPausedTasks() {
		return queryTasks(false, false, true, false, false);
	}
	
	/**
	 * 获取已失败的任务列表
	 */
	private List<String> getErrorTasks() {
		return queryTasks(false, false, false, true, false);
	}
	
	/**
	 * 获取已下载成功的任务列表
	 */
	private List<String> getSuccessTasks() {
		return queryTasks(false, false, false, false, true);
	}
	
	/**
	 * Returns the resName of each visible task that matches the requested flag, with one entry per
	 * task, so two tasks with the same name count twice. It always returns a new list, which may
	 * be empty.
	 */
	private List<String> queryTasks(boolean queryAll, boolean downloading,
			boolean pause, boolean error, boolean success) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationManager", "downloading:" + downloading + " ,pause:" + pause + " ,error:" + error + " ,success:" + success);
		}

		List<String> list = new ArrayList<String>();
		// The map is read fresh on every call; a null or empty map yields the empty list.
		Map<String, QHDownloadResInfo> maps = Services.taskManager.getAll();
		if (maps == null || maps.size() == 0)
			return list;
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationManager", "maps size:" + maps.size());
		}
		Iterator<Map.Entry<String, QHDownloadResInfo>> it = maps.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, QHDownloadResInfo> entry = it.next();
			QHDownloadResInfo task = entry.getValue();
			// Hidden tasks are skipped before any field is read, which also keeps a null map value
			// from being dereferenced below.
			if (isNotificationHidden(task)){
				if (task != null && Logger.isDebugEnabled()) {
					Logger.debug("DownloadNotificationManager", "noShowNotification, resName:"+task.resName+" , packageName:"+task.resId+" , status:"+task.downloadStatus);
				}
				continue;
			}
			if (Logger.isDebugEnabled()) {
				Logger.debug("DownloadNotificationManager", "resName:"+task.resName+" , packageName:"+task.resId+" , status:"+task.downloadStatus);
			}
			// The else-if chain counts a task at most once, under the first requested flag its
			// status matches.
			if (downloading && DownloadStatus.isDownloading(task.downloadStatus)) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("DownloadNotificationManager", "downloading resName:"+task.resName+" , packageName:"+task.resId+" , status:"+task.downloadStatus);
				}
				list.add(task.resName);
			}else if (pause && (DownloadStatus.isPaused(task.downloadStatus)|| isPausedStatus(task))) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("DownloadNotificationManager", "pause resName:"+task.resName+" , packageName:"+task.resId+" , status:"+task.downloadStatus);
				}
				list.add(task.resName);
			} else if (error && DownloadStatus.isError(task.downloadStatus)) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("DownloadNotificationManager", "error resName:"+task.resName+" , packageName:"+task.resId+" , status:"+task.downloadStatus);
				}
				list.add(task.resName);
			} else if (success && DownloadStatus.isSuccess(task.downloadStatus)) {
				// A finished task counts only while its package is not installed and its saved
				// file still exists, so installing or deleting it removes it from the success
				// count.
				if (!ApkUtils2.isInstalled(AppContextHolder.getContext(), task.resId)
						&& FileUtils.exists(task.savedPath)) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("DownloadNotificationManager", "success resName:"+task.resName+" , packageName:"+task.resId+" , status:"+task.downloadStatus);
					}
					list.add(task.resName);
				}
			}
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug("DownloadNotificationManager", "count:" + list.size());
		}
		return list;
	}

	/**
	 * 是否隐藏该任务的通知，以下情况返回true：
	 * 1、任务为空或没有名称；
	 * 2、visColor为1或2；
	 * 3、资源类型不等于1；
	 * 4、来自pc的任务；
	 */
	private boolean isNotificationHidden(QHDownloadResInfo task) {
		// The null check comes first so the later field reads cannot throw. A null downloadFrom
		// simply fails the case-insensitive comparison.
		return task == null ||
				TextUtils.isEmpty(task.resName) ||
				task.visColor == 1 ||
				task.visColor == 2 ||
				task.resType != 1 || 
				"source_pctask".equalsIgnoreCase(task.downloadFrom);
	}
	
	private boolean isPausedStatus(QHDownloadResInfo task) {
		// There is no null check here; each caller reaches this method only after
		// isNotificationHidden returned false, so the task is non-null.
		return task.downloadStatus == 10495
				|| task.downloadStatus == 10496;
	}

}
