/*
 * Acts as a single shared hub that receives host events for downloads, installs, package changes,
 * network state and login state. It relays each event to the matching registry, which forwards it
 * to remote callbacks registered by key. The lazily created instance builds all registries first
 * and then adds itself as a listener to the five event sources. register and unregister calls pass
 * the key to the registry for that event type. dispatchRequest sends a one-off result to the
 * request callback looked up by key.
 */
package qihoo.answer.callback;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.install.InstallStatusChangeListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.utils.net.NetworkMonitor;

/**
 * Desc:回调处理的统一入口，并监听回调相关的一系列接口
 */
public class CallbackDispatcher implements DownloadObserver,
        LocalApkMgr.PackageChangeListener,
        InstallStatusChangeListener,
        UserLoginManager.LoginStateListener,
        NetworkMonitor.NetworkListener{

    private ValueStore extraStore;
    private RequestCallbackRegistry requestRegistry;
    private DownloadCallbackRegistry downloadRegistry;
    private InstallCallbackRegistry installRegistry;
    private PackageCallbackRegistry packageRegistry;
    private NetCallbackRegistry netRegistry;
    private LoginCallbackRegistry loginRegistry;

    /**
     * The holder idiom creates the instance on the first call, and JVM class initialisation
     * ensures that creation runs once.
     */
    public static CallbackDispatcher getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Private, so only the holder creates an instance and the listeners are registered once.
     */
    private CallbackDispatcher(){
        //初始化并注册相关的监听
        initComponents();

    }

    //处理request 回调
    public void dispatchRequest(String key, Bundle args){
        requestRegistry.notifyRequestCallback(key,args);
    }

    //下载changed回调相关
    public void registerDownloadCallback(String key){
        downloadRegistry.registerCallback(key);
    }

    public void unregisterDownloadCallback(String key){
        downloadRegistry.unregisterCallback(key);
    }

    @Override
    public void onDownloadChange(QHDownloadResInfo qhDownloadResInfo) {
        downloadRegistry.notifyDownloadChanged(qhDownloadResInfo);
    }
    //install changed回调相关
    public void registerInstallCallback(String key){
        installRegistry.registerCallback(key);
    }

    public void unregisterInstallCallback(String key){
        installRegistry.unregisterCallback(key);
    }

    @Override
    public boolean installStatusChange(QHDownloadResInfo delresinfo, int arg1) {
        // Forwards the download info and the status code; the returned false does not depend on
        // the registries.
        installRegistry.notifyInstallChanged(delresinfo, arg1);
        return false;
    }

    //网络状态变化的回调
    @Override
    public void onNetworkChanged(boolean isConnected) {
        netRegistry.notifyNetChanged(isConnected);
    }

    public void registerNetCallback(String key){
        netRegistry.registerCallback(key);
    }

    public void unregisterNetCallback(String key){
        netRegistry.unregisterCallback(key);
    }

    //package changed回调相关
    @Override
    public void onDataLoaded() {
        //加载完成的回调直接调用手机已安装应用更新
        packageRegistry.notifyPackageChanged(3, null, "");
    }

    /**
     * Like onDataLoaded, which sends status 3, this sends status 4 with no package info and an
     * empty name, so registered callbacks see version code -1.
     */
    @Override
    public void onUninstallDataLoaded() {
        //加载完成的回调直接调用手机已安装应用更新
        packageRegistry.notifyPackageChanged(4, null, "");
    }

    @Override
    public void onPackageChanged(int packageStatus, Intent intent, PackageInfo pakInfo, String pkgNmae) {
        // The Intent is dropped; only the status, the package info and the package name reach the
        // remote callbacks.
        packageRegistry.notifyPackageChanged(packageStatus, pakInfo, pkgNmae);
    }

    public void registerPackageCallback(String key){
        packageRegistry.registerCallback(key);
    }

    public void unregisterPackageCallback(String key){
        //解注册
        packageRegistry.unregisterCallback(key);
    }

    //登录状态变更回调
    @Override
    public boolean handleLogout(boolean logined, Object o) {
        // Only the boolean reaches the callbacks. The Object argument is not forwarded, and false
        // is returned regardless.
        loginRegistry.notifyLoginStateChanged(logined);
        return false;
    }

    public void registerLoginCallback(String key){
        loginRegistry.registerCallback(key);
    }

    public void unregisterLoginCallback(String key){
        loginRegistry.unregisterCallback(key);
    }

    /**
     * The registries are assigned before the listener registrations below, so any event a source
     * delivers after registration finds them set.
     */
    private void initComponents(){
        //初始化各种变量
        requestRegistry = new RequestCallbackRegistry();
        downloadRegistry = new DownloadCallbackRegistry();
        installRegistry = new InstallCallbackRegistry();
        packageRegistry = new PackageCallbackRegistry();
        netRegistry = new NetCallbackRegistry();
        loginRegistry = new LoginCallbackRegistry();
        extraStore = new ValueStore();

        //注册监听器
        Services.tipDialogs.addObserver(this);
        NetworkMonitor.getInstance().addListener(this);
        LocalApkMgr.getInstance().addPackageChangeListener(this);
        InstallManager.getInstance().addInstallListener(this);
        UserLoginManager.getInstance().addListener(this);
    }

    private static class InstanceHolder{
        private static CallbackDispatcher instance = new CallbackDispatcher();
    }
}
