package com.qihoo.productdatainfo.constant;

public class ProductConstants {
    /**
     * This app's own package, whose update tasks are handled apart from other downloads.
     */
    public static final String SELF_PACKAGE = "com.huajiao.million";
}
