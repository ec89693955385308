/*
 * RecCardInfo carrying a list of recommended ApkResInfo apps, created empty for each instance.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.productdatainfo.RecCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  应用推荐卡片
 */
public class DownloadRecCardInfo extends RecCardInfo {
    public List<ApkResInfo> apps = new ArrayList<ApkResInfo>();
}
