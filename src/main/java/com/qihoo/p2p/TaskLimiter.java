/*
 * Derives per-download engine settings from a shared count of running downloads. The connection
 * limit shrinks as more downloads run, the tfw flag follows threePkg, and the connection count
 * follows network availability.
 */
package com.qihoo.p2p;

import android.content.Context;

import com.qihoo.download.DownloadListener2;
import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.utils.net.NetState;

import java.util.concurrent.atomic.AtomicInteger;

class TaskLimiter {
  public static final AtomicInteger activeTasks = new AtomicInteger();

  private Context context;
  private final int maxConnections = 4;
  private final int defaultConnections = 4;

  /**
   * Value of activeTasks when maxconnect was last sent.
   */
  public int taskSeq;


  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Computes min(4, 4 / activeTasks): one download gets 4, two get 2 and three get 1. The caller
   * must increment activeTasks first.
   */
  public int getMaxConnections() {
    int maxConns = (maxConnections > defaultConnections / activeTasks.get()) ? (defaultConnections / activeTasks.get())
        : maxConnections;

    return maxConns;
  }

  public String getTfwFlag(DownloadInfoBase task, DownloadListener2 listener) {
    return task.threePkg ? "1" : "2";
  }

  public int getConnectionCount() {
    return NetState.isAvailable(false) ? 4 : 2;
  }
}
