package com.qihoo.productdatainfo.base;

import android.text.TextUtils;

import com.qihoo.utils.Md5Utils;

/**
 * A file known only by its url.
 */
public class UrlResInfo extends BaseResInfo {

    /**
     * Without a package name the MD5 of downloadUrl names the task, as in FileResInfo.
     */
    @Override
    public String getResPackageName() {
        if (TextUtils.isEmpty(resPackageName)) {
            return Md5Utils.getMd5(downloadUrl);
        }
        return resPackageName;
    }
}
