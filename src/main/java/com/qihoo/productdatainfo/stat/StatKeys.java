package com.qihoo.productdatainfo.stat;

/**
 * Values of the "action" field of the plugin install stat event.
 */
public class StatKeys {

    public static class PluginInstall {
        public static final String DOWNLOAD_START = "download_start";
        public static final String DOWNLOADED = "downloaded";
        public static final String INSTALL_START = "install_start";
        public static final String INSTALL_SUCCESS = "install_success";
    }
}
