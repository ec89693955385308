package com.qihoo.productdatainfo.base;

/**
 * A downloadable resource of its own kind; QHDownloadResInfo gives its tasks their resType.
 */
public class RingResInfo extends BaseResInfo {
}
