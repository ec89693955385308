package com.qihoo.productdatainfo.base;

/**
 * 预约游戏
 */
public class GameReserveInfo extends BaseResInfo {
}
