/*
 * RecCardInfo with a display style starting at 0 and an index starting at -1.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.productdatainfo.RecCardInfo;

/**
 * 卡片
 */
public class ContentCardInfo extends RecCardInfo {
    public int showStyle = 0;// 有的内容样式是拍平的，有的是分组的
    public int cardIndex = -1; // 给视频卡片用的

}
