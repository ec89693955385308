/*
 * Builds a device identifier by passing the ORGANIZATION constant and the app tag from DeviceInfo
 * into a_2, and getSMID keeps the result in the static SMID so later calls reuse it instead of
 * asking again.
 */
package com.obsadex;

import android.content.Context;

import com.ishumei.fingerprint.a_2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ObsadexUtils {

	public static final String ORGANIZATION = "YOUR_OBSADEX_ORGANIZATION";
	
	/**
	 * 数美设备指纹SMID
	 */
	public static String SMID = null;
	
	public static final String PREFERENCE_KEY = "obsadex_report";
	public static final List<String> channels = new ArrayList<String>();

	public static String getDeviceId(Context context) {
		a_2.a options = new a_2.a();
		options.a(ORGANIZATION);
		options.b(DeviceInfo.getAppTag(AppContextHolder.getContext(), false));
		return a_2.a(context, options);
	}

	public static String getSMID() {
		// Only a non-null result is kept; if the lookup returns null, SMID stays null and the next
		// call repeats it.
		if (SMID == null) {
			SMID = getDeviceId(AppContextHolder.getContext());
		}
		return SMID;
	}

}
