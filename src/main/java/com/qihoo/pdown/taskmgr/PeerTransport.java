/*
 * No-op transport base: connect, close and send each return false; UtpConnection is a subtype.
 */
package com.qihoo.pdown.taskmgr;

import java.net.InetSocketAddress;

class PeerTransport {
    boolean connect(InetSocketAddress host, boolean isNewed) {
        return false;
    }

    boolean close(boolean force) {
        return false;
    }

    boolean send(byte[] buf, int length) {
        return false;
    }
}
