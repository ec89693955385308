/*
 * Download resource whose package name is "so_" followed by serverId.
 */
package com.qihoo.appstore.so;

import com.qihoo.productdatainfo.base.FileResInfo;

public class SoResInfo extends FileResInfo {
    @Override
    public String getResPackageName() {
        return "so_" + this.serverId;
    }
}
