/*
 * Holds one Binder stub per exported interface and hands them out by name through a, which maps a
 * fixed set of interface names to fields. Stubs are installed with the setters, which simply
 * overwrite the previous value, and a reads whatever is current at call time, returning null for
 * an unknown name or for a slot that was never filled. getInstance lazily creates a shared
 * instance under the class lock, though the constructor is public, so further instances can exist
 * independently.
 */
package com.qihoo360.appstore.aidl;

import android.os.Binder;
import android.os.IBinder;

import com.qihoo360.appstore.aidl.auth.AuthGuiderWrapper;
import com.qihoo360.replugin.b_2;

public class WrapperRegistry implements b_2 {
    /**
     * Created on the first getInstance call and guarded by the class-level lock only there.
     */
    private static WrapperRegistry instance;
    /**
     * Each field below holds at most one stub, and a returns it as is for its name.
     */
    private AuthGuiderWrapper.Stub authGuiderWrapper;
    private CallWrapper.Stub callWrapper;
    private CollectWrapper.Stub collectWrapper;
    private DaemonServiceClientWrapper.Stub daemonServiceClientWrapper;
    private DownloadWrapper.Stub downloadWrapper;
    private ExportWrapper.Stub exportWrapper;
    private HostWrapper.Stub hostWrapper;
    private InstallWrapper.Stub installWrapper;
    private LitePluginWrapper.Stub litePluginWrapper;
    private LocalAppWrapper.Stub localAppWrapper;
    private AppUpdateWrapper.Stub appUpdateWrapper;
    private LoginWrapper.Stub loginWrapper;
    private NetStatusWrapper.Stub netStatusWrapper;
    private PluginWrapper.Stub pluginWrapper;
    private RequestWrapper.Stub requestWrapper;
    private Share.Stub shareWrapper;
    private com.qihoo.appstore.share.sdk.SharedSdkCallback.Stub sharedSdkCallback;
    private SharePrefWrapper.Stub sharePrefWrapper;
    private ShortcutWrapper.Stub shortcutWrapper;
    private StartWrapper.Stub startWrapper;
    private StatWrapper.Stub statWrapper;

    public WrapperRegistry() {
        super();
    }

    /**
     * Synchronized on the class so that two threads calling first cannot create two shared
     * instances.
     */
    public static synchronized WrapperRegistry getInstance() {
        if(WrapperRegistry.instance == null) {
            WrapperRegistry.instance = new WrapperRegistry();
        }

        return WrapperRegistry.instance;
    }

    /**
     * Setters do no locking or null checks; passing null clears the slot, so a then returns null
     * for that name.
     */
    public void setDownloadWrapper(DownloadWrapper.Stub wrapper) {
        this.downloadWrapper = wrapper;
    }

    public void setHostWrapper(HostWrapper.Stub wrapper) {
        this.hostWrapper = wrapper;
    }

    public void setInstallWrapper(InstallWrapper.Stub wrapper) {
        this.installWrapper = wrapper;
    }

    public void setLocalAppWrapper(LocalAppWrapper.Stub wrapper) {
        this.localAppWrapper = wrapper;
    }

    public void setLoginWrapper(LoginWrapper.Stub wrapper) {
        this.loginWrapper = wrapper;
    }

    public void setRequestWrapper(RequestWrapper.Stub wrapper) {
        this.requestWrapper = wrapper;
    }

    public void setSharePrefWrapper(SharePrefWrapper.Stub wrapper) {
        this.sharePrefWrapper = wrapper;
    }

    public void setStartWrapper(StartWrapper.Stub wrapper) {
        this.startWrapper = wrapper;
    }

    public void setStatWrapper(StatWrapper.Stub wrapper) {
        this.statWrapper = wrapper;
    }

    public void setNetStatusWrapper(NetStatusWrapper.Stub wrapper) {
        this.netStatusWrapper = wrapper;
    }

    public void setPluginWrapper(PluginWrapper.Stub wrapper) {
        this.pluginWrapper = wrapper;
    }

    /**
     * Served by a under "IShare", not "IShareWrapper".
     */
    public void setShareWrapper(Share.Stub wrapper) {
        this.shareWrapper = wrapper;
    }

    /**
     * Served by a under "ExportWrapper", without the "I" prefix that most other names carry.
     */
    public void setExportWrapper(ExportWrapper.Stub wrapper) {
        this.exportWrapper = wrapper;
    }

    /**
     * Looked up by a under "ISharedSdkCallback".
     */
    public void setSharedSdkCallback(com.qihoo.appstore.share.sdk.SharedSdkCallback.Stub callback) {
        this.sharedSdkCallback = callback;
    }

    /**
     * Looked up as "CallWrapper", also without the prefix.
     */
    public void setCallWrapper(CallWrapper.Stub wrapper) {
        this.callWrapper = wrapper;
    }

    // Resolves the registered wrapper binder for the requested interface name.
    @Override
    public IBinder a(String name) {
        // The local is typed Binder because every field is a Binder subclass stub; switching on a
        // String throws NullPointerException when name is null.
        Binder binder;
        // Matching is exact and case-sensitive, so "iStatWrapper" or "StatWrapper" falls through
        // to default.
        switch(name) {
            case "ExportWrapper": {
                binder = this.exportWrapper;
                break;
            }
            case "ICollectWrapper": {
                binder = this.collectWrapper;
                break;
            }
            case "IAuthGuiderWrapper": {
                binder = this.authGuiderWrapper;
                break;
            }
            // This key has a "T" prefix, so a request for "IDaemonServiceClientWrapper" returns
            // null.
            case "TDaemonServiceClientWrapper": {
                binder = this.daemonServiceClientWrapper;
                break;
            }
            case "ILocalAppWrapper": {
                binder = this.localAppWrapper;
                break;
            }
            case "IInstallWrapper": {
                binder = this.installWrapper;
                break;
            }
            case "IHostWrapper": {
                binder = this.hostWrapper;
                break;
            }
            case "IDownloadWrapper": {
                binder = this.downloadWrapper;
                break;
            }
            case "ISharePrefWrapper": {
                binder = this.sharePrefWrapper;
                break;
            }
            case "ILoginWrapper": {
                binder = this.loginWrapper;
                break;
            }
            case "IRequestWrapper": {
                binder = this.requestWrapper;
                break;
            }
            case "IPluginWrapper": {
                binder = this.pluginWrapper;
                break;
            }
            case "INetStatusWrapper": {
                binder = this.netStatusWrapper;
                break;
            }
            case "IStartWrapper": {
                binder = this.startWrapper;
                break;
            }
            case "IStatWrapper": {
                binder = this.statWrapper;
                break;
            }
            case "ISharedSdkCallback": {
                binder = this.sharedSdkCallback;
                break;
            }
            case "IShare": {
                binder = this.shareWrapper;
                break;
            }
            case "IAppUpdateWrapper": {
                binder = this.appUpdateWrapper;
                break;
            }
            case "ILitePluginWrapper": {
                binder = this.litePluginWrapper;
                break;
            }
            case "CallWrapper": {
                binder = this.callWrapper;
                break;
            }
            case "IShortcutWrapper": {
                binder = this.shortcutWrapper;
                break;
            }
            // An unknown name gives null, the same result as a known name whose stub was never
            // set.
            default: {
                binder = null;
                break;
            }
        }

        // The stored stub reference itself is returned as the IBinder, not a copy.
        return binder;
    }
}
