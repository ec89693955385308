package com.qihoo.usershare.user;

/**
 * The H5 page opened right after login (the "bw_ab_test" page); ActivityH5Inner reads its extras
 * (from_bwdt_key, fullScreen).
 */
public class BwdtActivityH5Inner extends ActivityH5Inner {
}
