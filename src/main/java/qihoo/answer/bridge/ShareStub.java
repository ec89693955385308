/*
 * Implements the share Binder interface. Of its methods, only shareBundle does work: it hands the
 * caller's Bundle to ShareProxyActivity as intent extras. The availability query always reports
 * false.
 */
package qihoo.answer.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo.usershare.share.ShareProxyActivity;
import com.qihoo.utils.AppContextHolder;
import com.qihoo360.appstore.aidl.Share;

public class ShareStub extends Share.Stub {

    @Override
    public void shareText(String url, String title, String description) throws RemoteException {
    }

    @Override
    public void shareContent(String url, String title, String description, String uri) throws RemoteException {
    }

    @Override
    public void shareFile(String url, String title, String description, String uri) throws RemoteException {
    }

    @Override
    public void shareVideo(String url, String title, String description, String uri) throws RemoteException {
    }

    @Override
    public void shareLink(String url, String title) throws RemoteException {
    }

    @Override
    public void shareImage(String title, String uri) throws RemoteException {
    }

    @Override
    public boolean isShareAvailable(String type) throws RemoteException {
        return false;
    }

    @Override
    public void shareBundle(Bundle ext) throws RemoteException {
        final Context context = AppContextHolder.getContext();
        Intent intent = new Intent();
        intent.setClass(context, ShareProxyActivity.class);
        // Starting an activity from a Context that is not an Activity requires the new-task flag,
        // and this flag covers an application-wide context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // All entries of ext are copied into the intent extras.
        intent.putExtras(ext);
        context.startActivity(intent);
    }

}
