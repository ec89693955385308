/*
 * Answers queries about apps installed on the device over a Binder interface, with call routing a
 * method string to a handler. Lookups go through the local apk manager singleton. App records are
 * flattened into string-valued Bundles by toBundle, which both the single-app handler and the
 * non-system list handler use. Install state comes from the download/install helper, listener
 * calls register package-change callback keys with the shared dispatcher, and one handler converts
 * an app name through the spelling converter. Two lookup handlers reply with null rather than an
 * empty Bundle when nothing is found.
 */
package qihoo.answer.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.download.DownloadInstallHelper;
import com.qihoo.productdatainfo.base.LocalApkInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.spell.SimpleSpellConverter;
import com.qihoo360.appstore.aidl.LocalAppWrapper;
import qihoo.answer.callback.CallbackDispatcher;

import java.util.ArrayList;
import java.util.Collection;

public class LocalAppStub extends LocalAppWrapper.Stub{

    @Override
    public Bundle call(String method, String arg, Bundle args) throws RemoteException {
        if (!TextUtils.isEmpty(method)) {
            BundleHelper.applyClassLoader(args);
            switch (method) {
                case "METHOD_GET_LOCAL_APP":
                    return getLocalApp(args);
                case "METHOD_GET_INSTALL_STATE":
                    return getInstallState(args);
                case "METHOD_ADD_APP_CHANGE_LISTENER":
                    return addListener(arg);
                case "METHOD_REMOVE_APP_CHANGE_LISTENER":
                    return removeListener(arg);
                case "METHOD_GET_INSTALLED_APP":
                    return getInstalledApp(args);
                case "METHOD_GET_INSTALLED_NOT_SYSTEM_LOCAL_APPS":
                    return getInstalledNotSystemLocalApps(args);
                case "METHOD_CONVERTER_TO_SIMPLE_SPELL":
                    return toSimpleSpell(args);

            }
        }
        // Reached for an empty method or for one with no matching case.
        return new Bundle();
    }

    private Bundle toSimpleSpell(Bundle args) {
        Bundle bundle = new Bundle();
        if(args !=null) {
                // getString gives null when the key is absent, and that null is passed on to the
                // converter.
                String name = args.getString("app_name");
            bundle.putString("KEY_SIMPLE_SPELL", SimpleSpellConverter.getInstance().toSimpleSpell(name));
        }
        return bundle;

    }

    private Bundle getInstalledNotSystemLocalApps(Bundle args) {
        Bundle bundle = new Bundle();
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        // args is not read. Each installed non-system app becomes one Bundle in the list, so an
        // empty collection puts an empty list under the key.
        Collection<LocalApkInfo> appInfos = LocalApkMgr.getInstance().getInstalledNonSystemApks();
        for (LocalApkInfo info : appInfos) {
            bundles.add(toBundle(info));
        }
        bundle.putParcelableArrayList("KEY_LOCAL_APPS_RESULT", bundles);
        return bundle;
    }

    private Bundle getInstalledApp(Bundle args) {
        if (args != null) {
            String appPkg = args.getString("app_pkg");
            Context context = AppContextHolder.getContext();
            PackageInfo packageInfo = LocalApkMgr.getInstance().getInstalledPackageInfo(context, appPkg);
            if (packageInfo != null) {
                Bundle result = new Bundle();
                result.putParcelable("app_ext_data", packageInfo);
                return result;
            }
        }
        // Null, not an empty Bundle, tells the caller that args was missing or that no package
        // info exists for the name.
        return null;
    }


    public Bundle getLocalApp(Bundle args) {
        if (args != null) {
            String appPkg = args.getString("app_pkg");
            Context context = AppContextHolder.getContext();
            LocalApkInfo appInfo = LocalApkMgr.getInstance().getInstalledApkInfo(context, appPkg);
            if (appInfo != null) {
                return toBundle(appInfo);
            }
        }
        return null;
    }

    private Bundle toBundle(LocalApkInfo appInfo) {
        // Stays null for a null record, so a null record yields a null Bundle.
        Bundle bundle = null;
        if (appInfo != null) {
            bundle = new Bundle();
            bundle.putString("app_pkg", appInfo.packageName);
            bundle.putString("app_name", appInfo.label);
            bundle.putString("app_signmd5", appInfo.signatureMd5);
            // versionCode is sent as text, so 305 becomes "305"; every field in this Bundle is a
            // string.
            bundle.putString("app_ver_code", String.valueOf(appInfo.versionCode));
            bundle.putString("app_ver_name", appInfo.versionName);
            bundle.putString("app_packagemd5", appInfo.apkMd5);
        }
        return bundle;
    }

    public Bundle getInstallState(Bundle args) {
        // Stays 0 when args is null; otherwise the helper's result is passed through unchanged.
        int result = 0;
        if (args != null) {
            String pkg = args.getString("app_pkg");
            String versionCode = args.getString("app_ver_code");
            // A missing flag reads as false, and a missing package or version reads as null; these
            // values go to the helper as they are.
            boolean matchVersion = args.getBoolean("KEY_MATCH_VERSION");
            result = DownloadInstallHelper.getInstallResult(pkg, versionCode, matchVersion);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_LOCAL_APP_RESULT", result);
        return bundle;
    }

    public Bundle addListener(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            CallbackDispatcher.getInstance().registerPackageCallback(arg);
        }
        return new Bundle();
    }

    public Bundle removeListener(String arg) {
        if (!TextUtils.isEmpty(arg)) {
            CallbackDispatcher.getInstance().unregisterPackageCallback(arg);
        }
        return new Bundle();
    }



}
