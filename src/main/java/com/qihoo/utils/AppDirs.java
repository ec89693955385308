package com.qihoo.utils;

public class AppDirs {

    /** This app's data directory (/data/data/<package>). */
    public static String getDataProductPath() {
        return AppContextHolder.getContext().getApplicationInfo().dataDir;
    }
}
