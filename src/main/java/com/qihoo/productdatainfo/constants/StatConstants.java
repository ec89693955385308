package com.qihoo.productdatainfo.constants;

/**
 * Stat action values.
 */
public class StatConstants {

    public static class Plugin {
        public static final String ACTION_LAUNCH = "launch";
    }
}
