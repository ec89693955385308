/*
 * Banner entry that adds nothing to BaseResInfo beyond its own type.
 */
package com.qihoo.productdatainfo.base;

/**
 * banner
 */
public class BannerResInfo extends BaseResInfo {

    public BannerResInfo() {
        super();
    }

}
