/*
 * Adds one style value, blockStyle, to BaseResInfo, starting at 1.
 */
package com.qihoo.productdatainfo.base;

/**
 * 卡片中顶欢图为大图或小图的数据。
 */
public class BlockResInfo extends BaseResInfo {

    public int blockStyle = 1;//1代表大图，0代表小图

    public BlockResInfo() {
        super();
    }
}
