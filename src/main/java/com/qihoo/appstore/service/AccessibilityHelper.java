/*
 * Forwards install commands to a remote SmartInstallerManager service in another package. The
 * static block checks once whether any activity handles the accessibility settings action and
 * records the result in accessibilityEnabled, falling back to true on any exception.
 * dispatchCommand hands a Runnable to the ServiceConnector. Its buildIntent picks the target
 * package from saved preferences, and its onConnected stores the binder proxy in the shared static
 * remoteService that the Runnable then calls.
 */
package com.qihoo.appstore.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.BaseRemoteService;
import com.qihoo.utils.SharedPrefsUtils;
import com.smartinstall.ipc.SmartInstallerManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class AccessibilityHelper {

	protected static boolean accessibilityEnabled = true;
	public static AtomicBoolean connecting = new AtomicBoolean(false);
	public static long startTime = 0;
	public static int retryCount = 0;

	static {
		try {
			Intent accessibilityIntent = new Intent(
					Settings.ACTION_ACCESSIBILITY_SETTINGS);
			List<ResolveInfo> activitys = AppContextHolder.getContext().getPackageManager()
					.queryIntentActivities(accessibilityIntent,
							PackageManager.GET_ACTIVITIES);
			accessibilityEnabled = activitys.size() > 0;
		} catch (Exception e) {
			accessibilityEnabled = true;
		}
	}
	private static ServiceConnector connector = new ServiceConnector();

	public static class ServiceConnector extends BaseRemoteService {

		@Override
		protected void onConnected(ComponentName name, IBinder service) {
			remoteService =  SmartInstallerManager.Stub.asInterface(service);
		}

		@Override
		protected boolean isConnected() {
			// Counts as connected once remoteService is non-null, whether set by onConnected or by
			// the separate ServiceConnection below.
			return remoteService != null;
		}

		@Override
		protected Intent buildIntent(Context context) {
			Intent intent = new Intent();
			intent.setAction("com.az1.do1");
			// A null or empty saved package name falls back to the action string, which is then
			// used as the package.
			String packageName = (String) SharedPrefsUtils.getValueInFile("Accessibility",context, "key_apk_pkgname", "");
			if(null != packageName && !packageName.equals("")) {
				intent.setPackage(packageName);
			} else {
				intent.setPackage("com.az1.do1");
			}

			return intent;
		}

	}

	private static boolean connected = false;
	private static SmartInstallerManager remoteService;
	/**
	 * Sets connected and remoteService on connect and clears both on disconnect, sharing
	 * remoteService with ServiceConnector.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(android.content.ComponentName arg0,
				android.os.IBinder arg1) {
			remoteService =  SmartInstallerManager.Stub.asInterface(arg1);
			connected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			connected = false;
			remoteService = null;
		}

	};

	public static void dispatchCommand(final String apkName, final String  targetActivity, final String packageName, final String path) {
		connector.postRunnable(AppContextHolder.getContext(), new Runnable() {
			
			@Override
			public void run() {
				try {
					// A RemoteException is printed and dropped, so the caller of dispatchCommand
					// gets no sign that the install failed.
					remoteService.install(apkName, targetActivity, packageName, path);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
