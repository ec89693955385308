package com.qihoo.productdatainfo.base;

/**
 * Base of the product information classes.
 */
public class BaseProductInfo {
}
