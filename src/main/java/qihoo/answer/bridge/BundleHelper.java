/*
 * Both remote services call this on each incoming Bundle before reading any value from it, so the
 * loader is set before anything is unparcelled.
 */
package qihoo.answer.bridge;

import android.os.Bundle;

public class BundleHelper {
	/**
	 * 为bundle设置本类的classloader，以便解析自定义的Parcelable。
	 * @param bundle 待处理的bundle，可为null
	 */
	public static void applyClassLoader(Bundle bundle) {
		if (bundle != null) {
			bundle.setClassLoader(BundleHelper.class.getClassLoader());
		}
	}
}
