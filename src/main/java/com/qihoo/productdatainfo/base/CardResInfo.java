/*
 * Card built on BaseResInfo, with two untyped item lists that start empty and showTitle on by
 * default. The nested classes add no fields and only supply distinct item types.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片
 */
public class CardResInfo extends BaseResInfo {

    public List<Object> contentItems = new ArrayList<Object>();
    public List<Object> reserveItems = new ArrayList<Object>();

    public boolean showTitle = true;

    public static class ReservesItem extends BaseResInfo {

    }

    public static class CardTitle extends BaseResInfo {
        // DO nothing
    }

    public static class PlaceHolderData extends BaseResInfo {
        // DO nothing
    }

}
