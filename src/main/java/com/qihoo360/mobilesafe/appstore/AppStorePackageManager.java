/*
 * Static front for a remote package-manager service found through Factory.query under
 * appstorecoreutils and AppStorePackageManagerImpl. Each public call first runs ensureConnected,
 * which wraps the binder with IAppStorePackageManager.Stub.asInterface into the shared service
 * field, then forwards to it. When no service exists or a RemoteException occurs, callers get
 * null, Integer.MAX_VALUE or false instead.
 */
package com.qihoo360.mobilesafe.appstore;

import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo360.i.Factory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppStorePackageManager {

	private static IAppStorePackageManager service;
	private static AtomicBoolean connectAttempted = new AtomicBoolean(false);

	private static void ensureConnected() {
		if (!connectAttempted.get()) {
			try {
				// Marked before the query, so a throw or null binder is never retried; service
				// then stays null and each call returns its fallback.
				connectAttempted.set(true);
				IBinder binder = Factory.query("appstorecoreutils",
						"AppStorePackageManagerImpl");
				if (binder != null) {
					service = IAppStorePackageManager.Stub.asInterface(binder);
				}
			} catch (Throwable t) {
				// Service unavailable; callers fall back to their defaults
			}
		}
	}

	/**
	 * 获取已安装app列表
	 */
	public static List<PackageInfo> getInstalledPackages(int flag) {
		ensureConnected();
		if (service != null) {
			try {
				return service.getInstalledPackages(flag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取包状态
	 *
	 * @return 远程服务返回的状态，不可用时为 Integer.MAX_VALUE
	 */
	public static int getPackageState(PackageInfo info, int flag, int[] state) {
		try {
			ensureConnected();
			if (service != null) {
				return service.getPackageState(info, flag, state);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * 清除app数据
	 */
	public static Boolean clearPackageData(String pkgName) {
		ensureConnected();
		if (service != null) {
			try {
				service.clearPackageData(pkgName);
				// The remote call returns nothing, so true only means no RemoteException was
				// thrown.
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
