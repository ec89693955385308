/*
 * A single-method contract for install strategies, returning an integer result code.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;

import com.qihoo.download.base.QHDownloadResInfo;

public interface Installer {
    int install(Context context, QHDownloadResInfo resInfo);
}
