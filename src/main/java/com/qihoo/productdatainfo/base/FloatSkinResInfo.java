/*
 * Keys the resource by the MD5 of downloadUrl joined with skinSuffix, and ignores fileName.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.utils.Md5Utils;

/**
 * 桌面皮肤
 */
public class FloatSkinResInfo extends FileResInfo {
    private String skinSuffix;


    @Override
    public String getResPackageName() {
        return Md5Utils.getMd5(downloadUrl + skinSuffix);
    }
}
