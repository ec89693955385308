package com.qihoo.productdatainfo.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor's Choice,First Published  app分组
 * <p/>
 * 中分类Editor's Choice,First Published : 容器数据
 */
public class GroupResInfo extends BaseResInfo {

    /**
     * Both lists start empty; groupType defaults to 0.
     */
    public List<ApkResInfo> apps = new ArrayList<ApkResInfo>();
    public List<CardResInfo.ReservesItem> reserves = new ArrayList<CardResInfo.ReservesItem>();
    public int groupType = 0;
}
