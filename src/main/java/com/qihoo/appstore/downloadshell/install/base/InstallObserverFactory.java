package com.qihoo.appstore.downloadshell.install.base;

import com.qihoo.utils.Logger;
import com.qihoo.utils.reflect.stub.pm.PackageInstallCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds an object of the hidden android.content.pm.IPackageInstallObserver that hands
 * packageInstalled to the callback. Null when the platform has no such type.
 */
public class InstallObserverFactory {

    public static Object createObserver(final PackageInstallCallback callback) {
        try {
            Class<?> observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
            return Proxy.newProxyInstance(observerClass.getClassLoader(), new Class[]{observerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if ("packageInstalled".equals(method.getName())) {
                        callback.packageInstalled((String) args[0], (Integer) args[1]);
                    }
                    return null;
                }
            });
        } catch (ClassNotFoundException e) {
            Logger.debug("InstallObserverFactory", "no IPackageInstallObserver " + e);
            return null;
        }
    }
}
