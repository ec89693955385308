package com.android.downloader.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Binder interface the download service calls back on (written out as aidl would generate it).
 */
public interface IDownloadServiceListener extends IInterface {

    void onNotifyDownloadInfo(QHDownloadResInfo info) throws RemoteException;

    void checkConditionByUser(QHDownloadResInfo info, int extend) throws RemoteException;

    void onNoConnection() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadServiceListener {
        private static final String DESCRIPTOR = "com.android.downloader.core.IDownloadServiceListener";
        static final int TRANSACTION_onNotifyDownloadInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_checkConditionByUser = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNoConnection = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadServiceListener) {
                return (IDownloadServiceListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onNotifyDownloadInfo:
                    data.enforceInterface(DESCRIPTOR);
                    onNotifyDownloadInfo(IDownloadService.Stub.readInfo(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkConditionByUser:
                    data.enforceInterface(DESCRIPTOR);
                    QHDownloadResInfo info = IDownloadService.Stub.readInfo(data);
                    checkConditionByUser(info, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onNoConnection:
                    data.enforceInterface(DESCRIPTOR);
                    onNoConnection();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownloadServiceListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, QHDownloadResInfo info, Integer extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code != TRANSACTION_onNoConnection) {
                        IDownloadService.Stub.writeInfo(data, info);
                    }
                    if (extra != null) {
                        data.writeInt(extra);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNotifyDownloadInfo(QHDownloadResInfo info) throws RemoteException {
                call(TRANSACTION_onNotifyDownloadInfo, info, null);
            }

            @Override
            public void checkConditionByUser(QHDownloadResInfo info, int extend) throws RemoteException {
                call(TRANSACTION_checkConditionByUser, info, extend);
            }

            @Override
            public void onNoConnection() throws RemoteException {
                call(TRANSACTION_onNoConnection, null, null);
            }
        }
    }
}
