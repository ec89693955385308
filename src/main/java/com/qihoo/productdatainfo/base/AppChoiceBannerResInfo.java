/*
 * Adds to ApkResInfo an untyped list of choice items, empty at first.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

/**
 * banner
 */
public class AppChoiceBannerResInfo extends ApkResInfo {
    public List<Object> choiceItems = new ArrayList<Object>();

}
