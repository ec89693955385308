/*
 * Stand-in for the 360 stat SDK's configuration (com.qihoo.sdk.report.QHConfig): the members the
 * app calls. The beta flag goes with every record QHStatAgent sends.
 */
package com.qihoo.sdk.report;

import android.content.Context;

public class QHConfig {
    static volatile boolean betaVersion = false;
    static volatile int performanceLevel = 0;

    public static void setPerformanceLevel(int level) {
        performanceLevel = level;
    }

    public static void setBetaVersion(Context context, boolean isBeta) {
        betaVersion = isBeta;
    }
}
