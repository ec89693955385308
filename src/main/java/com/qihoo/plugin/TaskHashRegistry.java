/*
 * Keeps, for each launcher, the hashCode of a key object; null launchers and keys are ignored.
 */
package com.qihoo.plugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class TaskHashRegistry {
    private static TaskHashRegistry instance;

    private Map<PluginLauncher2, Integer> hashes =
            Collections.synchronizedMap(new HashMap<PluginLauncher2, Integer>());

    public static synchronized TaskHashRegistry getInstance() {
        if (instance == null) {
            instance = new TaskHashRegistry();
        }
        return instance;
    }

    public void put(PluginLauncher2 launcher, Object key) {
        if (launcher != null && key != null) {
            hashes.put(launcher, key.hashCode());
        }
    }

    public void remove(PluginLauncher2 launcher) {
        if (launcher != null) {
            hashes.remove(launcher);
        }
    }

    public void release(PluginLauncher2 launcher) {
        if (launcher != null) {
            // complete is called before the entry is removed, so the launcher is completed even
            // when it was never put.
            launcher.complete();
            hashes.remove(launcher);
        }
    }
}
