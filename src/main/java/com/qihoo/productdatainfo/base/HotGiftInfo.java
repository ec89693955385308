/*
 * Gift entry that adds nothing to BaseResInfo beyond its own type.
 */
package com.qihoo.productdatainfo.base;

public class HotGiftInfo extends BaseResInfo {

    public HotGiftInfo() {
        super();
    }
}
