/*
 * CardResInfo with an extra untyped images list, empty at construction.
 */
package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址、疯狂猜图、pacsman
 */
public class MultiImgCardData extends CardResInfo {

    public List<Object> images = new ArrayList<Object>();
    
}
