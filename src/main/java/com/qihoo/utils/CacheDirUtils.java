package com.qihoo.utils;

import android.content.Context;

import java.io.File;

public class CacheDirUtils {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
