/*
 * Uses fileName as the resource key; when fileName is null or empty, it uses the MD5 of
 * downloadUrl from Md5Utils instead.
 */
package com.qihoo.productdatainfo.base;

import android.text.TextUtils;

import com.qihoo.utils.Md5Utils;

/**
 * 文件类型
 */
public class FileResInfo extends BaseResInfo {
    public String fileName;

    public FileResInfo() {
    }

    @Override
    public String getResPackageName() {
        if (TextUtils.isEmpty(fileName)) {
            return Md5Utils.getMd5(downloadUrl);
        }
        return fileName;
    }

}
