/*
 * Stand-in for the root process proxy (runs a command as root). There is no root here: ping
 * fails and a command gives no output.
 */
package com.qihoo.appstore.rooter;

public class RooterProxy {
    public static boolean ping() {
        return false;
    }

    public static byte[] exec(String command, String[] args, String[] env, int timeoutMs) {
        return new byte[0];
    }
}
