package com.qihoo.productdatainfo.base;

public class Constant {
    /**
     * The main process: its name is the package name.
     */
    public static final String DEFAULT_PROCESSNAME = "com.huajiao.million";
}
