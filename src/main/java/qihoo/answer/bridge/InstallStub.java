/*
 * Serves install-related requests that arrive over a Binder interface. call routes a method string
 * to one handler, which reads its inputs from the Bundle and answers with a Bundle. Install and
 * status queries look up a download task by id and pass it to the install manager singleton.
 * Uninstall first resolves a package name to its installed package info. Listener calls register
 * or drop a callback key with the shared callback dispatcher. Missing or empty inputs never raise;
 * the handler does nothing and returns an empty Bundle.
 */
package qihoo.answer.bridge;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.downloadshell.install.stat.InstallHijackStat;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.utils.AppContextHolder;
import com.qihoo360.appstore.aidl.InstallWrapper;
import qihoo.answer.callback.CallbackDispatcher;

public class InstallStub extends InstallWrapper.Stub{

    @Override
    public Bundle call(String method, String arg, Bundle args) throws RemoteException {
        // An empty or null method, or one that matches no case, falls through to an empty Bundle,
        // so the caller always gets a non-null reply.
        if (!TextUtils.isEmpty(method)) {
            // Runs on args before any handler reads a value from it.
            BundleHelper.applyClassLoader(args);
            switch (method) {
                case "METHOD_NAME_INSTALL":
                    return install(args);
                case "METHOD_NAME_IS_INSTALLING":
                    return isInstalling(args);
                case "METHOD_NAME_UNINSTALL":
                    return uninstall(args);
                case "METHOD_NAME_ADD_LISTENER":
                    return addListener(arg);
                case "METHOD_NAME_REMOVE_LISTENER":
                    return removeListener(arg);
            }
        }
        return new Bundle();
    }

    public Bundle install(Bundle args) {
        if (args != null) {
            String id = args.getString("KEY_INSTALL_ID");
            // Bundle.getInt yields 0 when the key is absent, so a request without it stores 0 as
            // the silent-install flag.
            int onlySilent = args.getInt("KEY_INSTALL_TYPE");
            if (!TextUtils.isEmpty(id)) {
                QHDownloadResInfo qhDownloadResInfo = Services.taskManager.findById(id);
                if (qhDownloadResInfo != null) {
                    // The flag is written onto the task before install so that the install manager
                    // sees it; the stat is recorded afterwards for the same task.
                    qhDownloadResInfo.onlySilentInstall = onlySilent;
                    InstallManager.getInstance().install(AppContextHolder.getContext(), qhDownloadResInfo);
                    InstallHijackStat.getInstance().recordInstall(qhDownloadResInfo);
                }
            }
        }
        return new Bundle();
    }

    public Bundle isInstalling(Bundle args) {
        // Stays false when args, the id or the task is missing, so the reply always carries a
        // boolean under the result key.
        boolean installing = false;
        if (args != null) {
            String id = args.getString("KEY_INSTALL_ID");
            if (!TextUtils.isEmpty(id)) {
                QHDownloadResInfo qhDownloadResInfo = Services.taskManager.findById(id);
                if (qhDownloadResInfo != null) {
                    installing = InstallManager.getInstance().isInstalling(AppContextHolder.getContext(), qhDownloadResInfo);
                }
            }
        }
        Bundle result = new Bundle();
        result.putBoolean("KEY_INSTALL_RESULT", installing);
        return result;
    }

    public Bundle uninstall(Bundle args) {
        if (args != null) {
            String pkg = args.getString("KEY_UNINSTALL_PKG");
            if (!TextUtils.isEmpty(pkg)) {
                Context context = AppContextHolder.getContext();
                InstallManager.getInstance().uninstall(context, LocalApkMgr.getInstance().getInstalledPackageInfo(context, pkg));
            }
        }
        return new Bundle();
    }

    public Bundle addListener(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            CallbackDispatcher.getInstance().registerInstallCallback(arg);
        }
        return new Bundle();
    }

    public Bundle removeListener(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            CallbackDispatcher.getInstance().unregisterInstallCallback(arg);
        }
        return new Bundle();
    }

}
