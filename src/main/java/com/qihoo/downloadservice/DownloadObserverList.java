/*
 * Keeps a deduplicated list of DownloadObserver objects and passes each task change to them in
 * registration order.
 */
package com.qihoo.downloadservice;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.crash.CrashReporter;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

class DownloadObserverList {

    private final List<DownloadObserver> observers = new ArrayList<>();

    public void addObserver(DownloadObserver o) {
        // Null is ignored and contains relies on equals, so registering the same observer twice
        // keeps one entry and one callback per change.
        if (o != null && !observers.contains(o)) {
            observers.add(o);
        }
    }

    public void removeObserver(DownloadObserver observer) {
        observers.remove(observer);
    }


    public void notifyObservers(final QHDownloadResInfo task) {
        if (Logger.isDebug()) {
            Logger.trace("");
        }

        final int oldSize = observers.size();
        // If an observer adds or removes observers during its callback, the iterator can throw
        // ConcurrentModificationException; it is reported, and the observers after it get no
        // callback for this change.
        try {
            for (DownloadObserver observer : observers) {
                observer.onDownloadChange(task);
                if (Logger.isDebug()) {
                    Logger.check(oldSize == observers.size(), "listener " + observer.toString());
                }
            }
        } catch (ConcurrentModificationException ex) {
            CrashReporter.getInstance().report(ex);
        }
    }


}
