package com.qihoo.utils;

public class PathUtils {

    /** Where apps keep their external data (<storage>/Android/data/<package>). */
    public static String getResidueDir() {
        return StorageUtils.getRootPath() + "/Android/data";
    }
}
