package com.qihoo.productdatainfo.base;

/**
 * A skin package; its task carries the skin's version.
 */
public class SkinResInfo extends BaseResInfo {
    public String versionCode = "";
}
