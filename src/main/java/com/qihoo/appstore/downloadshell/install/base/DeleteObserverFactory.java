package com.qihoo.appstore.downloadshell.install.base;

import com.qihoo.utils.Logger;
import com.qihoo.utils.reflect.hidden.pm.PackageDeleteObserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds an object of the hidden android.content.pm.IPackageDeleteObserver that hands
 * packageDeleted to the observer. Null when the platform has no such type.
 */
public class DeleteObserverFactory {

    public static Object create(final PackageDeleteObserver observer) {
        try {
            Class<?> observerClass = Class.forName("android.content.pm.IPackageDeleteObserver");
            return Proxy.newProxyInstance(observerClass.getClassLoader(), new Class[]{observerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if ("packageDeleted".equals(method.getName())) {
                        observer.onPackageDeleted((String) args[0], (Integer) args[1]);
                    }
                    return null;
                }
            });
        } catch (ClassNotFoundException e) {
            Logger.debug("DeleteObserverFactory", "no IPackageDeleteObserver " + e);
            return null;
        }
    }
}
