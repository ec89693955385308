package com.android.downloader.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * Binder interface of DownloadService (written out as aidl would generate it). Every task
 * argument travels "in": a null flag, then QHDownloadResInfo's parcel form.
 */
public interface IDownloadService extends IInterface {

    void download(QHDownloadResInfo info, boolean tipDlg) throws RemoteException;

    void pause(QHDownloadResInfo info) throws RemoteException;

    void cancel(QHDownloadResInfo info) throws RemoteException;

    void register(long pid, IDownloadServiceListener listener) throws RemoteException;

    void unRegister(long pid, IDownloadServiceListener listener) throws RemoteException;

    boolean checkServiceAvailable() throws RemoteException;

    void onCheckCondition(boolean bOK, QHDownloadResInfo info, int count) throws RemoteException;

    void setMainActivityFront(boolean isMainActivityFront) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.android.downloader.core.IDownloadService";
        static final int TRANSACTION_download = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unRegister = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkServiceAvailable = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onCheckCondition = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setMainActivityFront = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static void writeInfo(Parcel data, QHDownloadResInfo info) {
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        static QHDownloadResInfo readInfo(Parcel data) {
            return data.readInt() != 0 ? QHDownloadResInfo.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_download || code > TRANSACTION_setMainActivityFront) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_download: {
                    QHDownloadResInfo info = readInfo(data);
                    download(info, data.readInt() != 0);
                    break;
                }
                case TRANSACTION_pause:
                    pause(readInfo(data));
                    break;
                case TRANSACTION_cancel:
                    cancel(readInfo(data));
                    break;
                case TRANSACTION_register: {
                    long pid = data.readLong();
                    register(pid, IDownloadServiceListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_unRegister: {
                    long pid = data.readLong();
                    unRegister(pid, IDownloadServiceListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_checkServiceAvailable: {
                    boolean result = checkServiceAvailable();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onCheckCondition: {
                    boolean bOK = data.readInt() != 0;
                    QHDownloadResInfo info = readInfo(data);
                    onCheckCondition(bOK, info, data.readInt());
                    break;
                }
                default:
                    setMainActivityFront(data.readInt() != 0);
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void download(QHDownloadResInfo info, boolean tipDlg) throws RemoteException {
                Parcel data = begin();
                writeInfo(data, info);
                data.writeInt(tipDlg ? 1 : 0);
                transact(TRANSACTION_download, data).recycle();
            }

            @Override
            public void pause(QHDownloadResInfo info) throws RemoteException {
                Parcel data = begin();
                writeInfo(data, info);
                transact(TRANSACTION_pause, data).recycle();
            }

            @Override
            public void cancel(QHDownloadResInfo info) throws RemoteException {
                Parcel data = begin();
                writeInfo(data, info);
                transact(TRANSACTION_cancel, data).recycle();
            }

            @Override
            public void register(long pid, IDownloadServiceListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeLong(pid);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_register, data).recycle();
            }

            @Override
            public void unRegister(long pid, IDownloadServiceListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeLong(pid);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_unRegister, data).recycle();
            }

            @Override
            public boolean checkServiceAvailable() throws RemoteException {
                Parcel reply = transact(TRANSACTION_checkServiceAvailable, begin());
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void onCheckCondition(boolean bOK, QHDownloadResInfo info, int count) throws RemoteException {
                Parcel data = begin();
                data.writeInt(bOK ? 1 : 0);
                writeInfo(data, info);
                data.writeInt(count);
                transact(TRANSACTION_onCheckCondition, data).recycle();
            }

            @Override
            public void setMainActivityFront(boolean isMainActivityFront) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isMainActivityFront ? 1 : 0);
                transact(TRANSACTION_setMainActivityFront, data).recycle();
            }
        }
    }
}
