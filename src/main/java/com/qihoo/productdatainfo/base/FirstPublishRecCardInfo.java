/*
 * RecCardInfo holding the card's ApkResInfo apps in a list that starts empty.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.productdatainfo.RecCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首发卡片
 */
public class FirstPublishRecCardInfo extends RecCardInfo {
    public List<ApkResInfo> apps = new ArrayList<ApkResInfo>();
}
