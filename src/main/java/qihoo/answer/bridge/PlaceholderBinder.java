/*
 * Fills the CallWrapper binder slot: every invoke, whatever the method string, returns a new empty
 * Bundle with no side effects.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.appstore.aidl.CallWrapper;

/**
 * 不处理任何方法，始终返回空Bundle。
 */
public class PlaceholderBinder extends CallWrapper.Stub {

	@Override
	public Bundle invoke(String method, String data, Bundle bundle) throws RemoteException {
		if (!TextUtils.isEmpty(method)) {
			switch (method){
				default:
					break;
			}
		}
		return new Bundle();
	}
}
