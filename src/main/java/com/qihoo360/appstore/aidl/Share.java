/*
 * Defines a Binder interface of eight sharing calls and the abstract Stub that dispatches them to
 * a subclass. Each call has its own transaction code counted from IBinder.FIRST_CALL_TRANSACTION.
 * The offsets do not follow declaration order, so callers must send these exact codes. For each
 * code, onTransact checks the interface token, reads that call's arguments in wire order, passes
 * them positionally to the implementation and writes an exception header. Only two calls add more
 * to the reply: isShareAvailable writes its boolean as an int, and shareBundle writes back the
 * Bundle it received.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Share extends IInterface {

    void shareLink(String url, String shareTitle) throws RemoteException;

    void shareContent(String url, String srcTitle, String title, String description) throws RemoteException;

    boolean isShareAvailable(String type) throws RemoteException;

    void shareImage(String url, String localUrl) throws RemoteException;

	void shareFile(String url, String srcTitle, String title,
			String description) throws RemoteException;

	void shareVideo(String url, String srcTitle, String title,
			String description) throws RemoteException;

	void shareText(String url, String srcTitle, String title) throws RemoteException;

	void shareBundle(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements Share {

        /**
         * Every case except INTERFACE_TRANSACTION checks this token before reading arguments, so
         * the caller must write it first.
         */
        private static final String DESCRIPTOR = "com.qihoo360.appstore.export.IShare";

        /**
         * FIRST_CALL_TRANSACTION is 1, so shareLink travels as code 5. The eight codes cover
         * offsets 0 to 7 once each, and they must stay distinct because duplicate case labels do
         * not compile.
         */
        static final int TRANSACTION_shareLink = IBinder.FIRST_CALL_TRANSACTION + 4;
        
        static final int TRANSACTION_shareContent = IBinder.FIRST_CALL_TRANSACTION + 1;
        
        static final int TRANSACTION_shareFile = IBinder.FIRST_CALL_TRANSACTION + 2;
        
        static final int TRANSACTION_shareVideo = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_isShareAvailable = IBinder.FIRST_CALL_TRANSACTION + 7;
        
        static final int TRANSACTION_shareImage = IBinder.FIRST_CALL_TRANSACTION + 5;
        
        /**
         * shareText takes offset 0, which is code 1, even though it is declared seventh.
         */
        static final int TRANSACTION_shareText = IBinder.FIRST_CALL_TRANSACTION + 0;
        
        static final int TRANSACTION_shareBundle = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Lets in-process callers receive this object from queryLocalInterface instead of
            // going through transact.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean res;
            switch (code) {
            default:
                // Codes outside the eight handled here go to Binder.onTransact, which returns
                // false for unknown ones.
                res = super.onTransact(code, data, reply, flags);
                break;
            case TRANSACTION_shareLink:
                data.enforceInterface(DESCRIPTOR);
                // Two strings, read as url and then title, are passed to shareLink in that order.
                String url = data.readString();
                String title = data.readString();
                shareLink(url, title);
                reply.writeNoException();
                res = true;
                break;
            case TRANSACTION_shareContent:
                data.enforceInterface(DESCRIPTOR);
                // The four strings are read in wire order and passed positionally. The local names
                // do not line up with the parameters: the first becomes url, the second srcTitle,
                // the third title and the fourth description.
                String content2 = data.readString();
                String title2 = data.readString();
                String url2 = data.readString();
                String description2 = data.readString();
                shareContent(content2, title2, url2, description2);
                reply.writeNoException();
                res = true;
                break;
            case TRANSACTION_isShareAvailable:
                data.enforceInterface(DESCRIPTOR);
                String type = data.readString();

                boolean result = isShareAvailable(type);
                reply.writeNoException();
                // The boolean is sent as int 1 for true and 0 for false, so a caller tests
                // readInt() != 0.
                reply.writeInt(result ? 1 : 0);
                res = true;
                break;
            case TRANSACTION_shareImage:
                data.enforceInterface(DESCRIPTOR);
                // The second string is passed as the localUrl parameter of shareImage.
                String url3 = data.readString();
                String title3 = data.readString();
                shareImage(url3, title3);
                reply.writeNoException();
                res = true;
                break;
            case TRANSACTION_shareFile:
                data.enforceInterface(DESCRIPTOR);
                // Positional, as in shareContent: url, srcTitle, title, description.
                String content6 = data.readString();
                String title6 = data.readString();
                String url6 = data.readString();
                String description6 = data.readString();
                shareFile(content6, title6, url6, description6);
                reply.writeNoException();
                res = true;
                break;
            case TRANSACTION_shareText:
                data.enforceInterface(DESCRIPTOR);
                // shareText takes three strings, read in the order url, srcTitle, title.
                String content7 = data.readString();
                String title7 = data.readString();
                String url7 = data.readString();
                shareText(content7, title7, url7);
                reply.writeNoException();
                res = true;
                break;
            case TRANSACTION_shareBundle:
                data.enforceInterface(DESCRIPTOR);
                Bundle arguments;
                // A zero flag hands shareBundle a null Bundle.
                if (data.readInt() != 0) {
                    arguments = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arguments = null;
                }
                shareBundle(arguments);
                reply.writeNoException();
                // After shareBundle returns, the same Bundle object, including any changes the
                // implementation made to it, is written back behind a presence flag. The caller
                // therefore reads back its own Bundle and not a separate result.
                if (arguments != null) {
                    reply.writeInt(1);
                    arguments.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                res = true;
                break;
            case TRANSACTION_shareVideo:
                data.enforceInterface(DESCRIPTOR);
                // Positional, as in shareContent: url, srcTitle, title, description.
                String content9 = data.readString();
                String title9 = data.readString();
                String url9 = data.readString();
                String description9 = data.readString();
                shareVideo(content9, title9, url9, description9);
                reply.writeNoException();
                res = true;
                break;
            case IBinder.INTERFACE_TRANSACTION:
                // Answers with DESCRIPTOR without checking a token, so callers can ask which
                // interface this binder implements.
                reply.writeString(DESCRIPTOR);
                res = true;
                break;
            }

            return res;
        }

    }

}
