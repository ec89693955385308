/*
 * Stand-in for the plugin framework's (RePlugin, obfuscated build) host binder fetcher
 * (IHostBinderFetcher): the host hands one to the framework, and a plugin's lookup of a host
 * binder by name (Factory.query("main", name)) is answered through a(name).
 */
package com.qihoo360.replugin;

import android.os.IBinder;

public interface b_2 {
    IBinder a(String name);
}
