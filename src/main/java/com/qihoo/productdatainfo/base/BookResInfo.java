/*
 * BaseResInfo subtype whose getResPackageName override returns the inherited resPackageName
 * unchanged.
 */
package com.qihoo.productdatainfo.base;

public class BookResInfo extends BaseResInfo {

    public BookResInfo() {
        super();
    }

    @Override
    public String getResPackageName() {
        return super.getResPackageName();
    }
}
