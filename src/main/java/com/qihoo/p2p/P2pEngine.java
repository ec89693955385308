/*
 * Holds the process-wide engine singleton and helpers for a download's files. init must run before
 * engine is used; it creates and initializes the engine once, passing the data directory, the
 * debug flag and an MD5 of the device IMEI. deleteTaskFiles removes the file and its .temp, .temp!
 * and .ok siblings. hasTaskFiles checks only the file, .temp and .ok.
 */
package com.qihoo.p2p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pdown.taskmgr.Engine;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils2;

public class P2pEngine {

	public static volatile Engine engine = null;

	private static volatile boolean sHasInit = false;

	public static void deleteTaskFiles(String file) {

		if (TextUtils.isEmpty(file)) {
			return;
		}

		FileUtils.delete(file);

		FileUtils.delete(file + ".temp");
		FileUtils.delete(file + ".temp!");
		FileUtils.delete(file + ".ok");

	}

	public static boolean hasTaskFiles(String savePath) {
		if (TextUtils.isEmpty(savePath)) {
			return false;
		}

		if (FileUtils.exists(savePath) || FileUtils.exists(savePath + ".temp") || FileUtils.exists(savePath + ".ok")) {
			return true;
		} else {
			return false;
		}
	}

	public static void init(Context context, String dataDir) {
		// The volatile sHasInit lets later calls skip the lock, and the null check inside the lock
		// stops two threads from both initializing.
		if (false == sHasInit) {
			synchronized (P2pEngine.class) {
				if (engine == null) {
					String imei = DeviceInfo.getImei(context);
					imei = Md5Utils2.md5(imei);
					engine = Engine.getInstance();
					Logger.debug("P2pEngine", "p2pEngine init begin path: " + dataDir);
					if ( Logger.isDebug() ) {
						engine.init(dataDir, true, imei, context);
					} else {
						engine.init(dataDir, false, imei, context);
					}

					sHasInit = true;
					Logger.debug("P2pEngine", "p2pEngine init end path: " + dataDir);
				}
			}
		}
	}

}
