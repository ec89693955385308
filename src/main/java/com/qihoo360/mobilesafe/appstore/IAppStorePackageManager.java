/*
 * Hand-written Binder interface for three package-manager calls. Stub.asInterface gives callers
 * the local Stub subclass when the binder lives in this process, otherwise a Proxy2 that packs
 * each call into a Parcel and sends it with transact. onTransact on the service side reads the
 * fields back in the same order and dispatches to the abstract methods, so Proxy2's write order,
 * onTransact's read order, DESCRIPTOR and the transaction codes must stay in step.
 */
package com.qihoo360.mobilesafe.appstore;

import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IAppStorePackageManager extends IInterface {
	public List<PackageInfo> getInstalledPackages(int flag)
			throws RemoteException;

	public int getPackageState(PackageInfo info, int flag, int state[])
			throws RemoteException;

	public void clearPackageData(String pkgName) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IAppStorePackageManager {
		/**
		 * Client side: each method writes the descriptor token then the arguments, blocks in
		 * transact with flags 0, rethrows any remote exception through readException, and recycles
		 * both parcels in finally even on failure.
		 */
		private static class Proxy2 implements IAppStorePackageManager {
			private IBinder remote;

			Proxy2(IBinder obj) {
				this.remote = obj;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public List<PackageInfo> getInstalledPackages(int flag)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				List result = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(flag);
					this.remote.transact(
							Stub.TRANSACTION_getInstalledPackages, data, reply,
							0);
					reply.readException();
					// Reads the list written by writeTypedList on the service side; a null list
					// arrives as null.
					result = reply.createTypedArrayList(PackageInfo.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public int getPackageState(PackageInfo info, int flag, int[] state)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result = 0;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A leading 1 or 0 tells the receiver whether a PackageInfo follows, so null
					// can cross the binder; onTransact mirrors this check.
					if (info != null) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeInt(flag);
					// state travels one way: the reply holds only the int result, so changes the
					// service makes to the array do not reach the caller.
					data.writeIntArray(state);
					this.remote.transact(Stub.TRANSACTION_getPackageState,
							data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void clearPackageData(String pkgName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(pkgName);
					this.remote.transact(Stub.TRANSACTION_clearPackageData,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public static IAppStorePackageManager asInterface(IBinder obj) {
			if (null == obj) {
				return null;
			}

			// Same-process binder: return the local object directly and skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((null != iin) && (iin instanceof IAppStorePackageManager)) {
				return (IAppStorePackageManager) iin;
			}

			return new Proxy2(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			boolean result = true;

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				result = true;
			}
				break;

			case TRANSACTION_getInstalledPackages: {
				// enforceInterface throws SecurityException when the parcel's token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);

				int flag = data.readInt();
				List<PackageInfo> list = getInstalledPackages(flag);

				reply.writeNoException();
				reply.writeTypedList(list);
				result = true;

			}
				break;

			case TRANSACTION_getPackageState: {
				data.enforceInterface(DESCRIPTOR);
				PackageInfo info = null;
				if (data.readInt() != 0) {
					info = PackageInfo.CREATOR.createFromParcel(data);
				}
				int flag = data.readInt();
				int[] state = data.createIntArray();
				int rtnVal = getPackageState(info, flag, state);
				reply.writeNoException();
				reply.writeInt(rtnVal);
				result = true;
			}
				break;

			case TRANSACTION_clearPackageData: {
				data.enforceInterface(DESCRIPTOR);
				String name = data.readString();
				clearPackageData(name);
				reply.writeNoException();
				result = true;
			}
				break;
			default:
				// Unknown codes fall through to Binder's own onTransact.
				result = super.onTransact(code, data, reply, flags);
			}

			return result;
		}

		private static final String DESCRIPTOR = "com.qihoo360.mobilesafe.appstorecoreutils.IAppStorePackageManager";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION and rise by one; proxy and stub must agree on each
		 * value.
		 */
		static final int TRANSACTION_getInstalledPackages = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getPackageState = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_clearPackageData = IBinder.FIRST_CALL_TRANSACTION + 2;
	}
}
