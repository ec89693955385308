/*
 * Holds one process-wide Launcher that the SDK can fetch to run an Activity-based step and report
 * back through Completion. setLauncher replaces any earlier one, and getLauncher returns null
 * until one is set.
 */
package com.qihoo.answer.sdk;

import android.app.Activity;

public class ActivityLauncherHolder {

    private static Launcher launcher;

    /**
     * 设定一个Launcher对象
     * 
     * @param newLauncher　Launcher对象
     */
    public static void setLauncher(Launcher newLauncher) {
        launcher = newLauncher;
    }

    /**
     * 获取当前Launcher对象
     * 
     * @return Launcher对象
     */
    public static Launcher getLauncher() {
        return launcher;
    }

    public interface Launcher {
        public void launch(Activity activity, Completion completion);
    }

    public interface Completion {
        public void onComplete();
    }
}
