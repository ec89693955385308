/*
 * A BaseProductInfo subclass that adds no members of its own.
 */
package com.qihoo.appstore.downloadshell.compat.product;

import com.qihoo.productdatainfo.base.BaseProductInfo;

public class ProductInfo extends BaseProductInfo {

}
