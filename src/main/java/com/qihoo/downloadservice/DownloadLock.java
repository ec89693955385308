/*
 * An empty class with a no-argument constructor; instances carry no state.
 */
package com.qihoo.downloadservice;

public class DownloadLock {
    public DownloadLock() {

    }
}
