/*
 * Routes handle calls by integer id to BundleHandlers registered under that id, keeping them in a
 * multi-value map keyed by the id's decimal string; one lazily built instance is shared through
 * getInstance.
 */
package com.qihoo360.appstore.aidl;

import android.os.Bundle;

import com.qihoo.utils.map.LinkedMultiValueMap;
import com.qihoo.utils.map.MultiValueMap;

import java.util.Iterator;
import java.util.List;

public class WrapperDispatcher implements BundleHandler {
    private MultiValueMap<String, BundleHandler> listeners;

    private WrapperDispatcher() {
        super();
        this.listeners = new LinkedMultiValueMap<String, BundleHandler>();
    }

    public static WrapperDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null handlers are ignored, and a handler already listed for the id is not added twice; ids
     * are keyed as decimal strings, so 7 becomes "7".
     */
    public void register(int id, BundleHandler handler) {
        List<BundleHandler> handlers;
        if(handler == null) {
            return;
        }

        handlers = this.listeners.get(String.valueOf(id));
        if(handlers == null || !handlers.contains(handler)) {
            this.listeners.add(String.valueOf(id), handler);
        }
    }

    public void unregister(int id, BundleHandler handler) {
        if(handler == null) {
            return;
        }

        this.listeners.remove(String.valueOf(id), handler);
    }

    // Delegates to the first non-null handler registered for the id.
    @Override  // com.qihoo360.appstore.aidl.BundleHandler
    public Bundle handle(int id, String method, Bundle args) {
        List<BundleHandler> handlers = this.listeners.get(String.valueOf(id));
        if(handlers != null) {
            Iterator<BundleHandler> iterator = handlers.iterator();
            while(iterator.hasNext()) {
                BundleHandler handler = iterator.next();
                if(handler != null) {
                    return handler.handle(id, method, args);
                }
            }
        }

        // When there is no list for the id, or the list holds only null entries, an empty Bundle
        // comes back instead of null.
        return new Bundle();
    }

    /**
     * The JVM initializes this holder on the first getInstance call and serializes that
     * initialization, so no lock is needed.
     */
    private static class SingletonHolder {
        private static final WrapperDispatcher instance = new WrapperDispatcher();
    }
}
