/*
 * Names a native library by name and version, maps it to a file name such as "foo" version 3
 * giving foo_3.so, and counts it cached when that file exists in the app's files directory.
 */
package com.qihoo.appstore.so;

import com.qihoo.utils.AppContextHolder;

import java.io.File;

public abstract class SoDescriptor {
    public final String soName;
    public final int version;

    public SoDescriptor(String soName, int version) {
        this.soName = soName;
        this.version = version;
    }

    public abstract boolean isSupported();

    public boolean isCached() {
        File file = new File(AppContextHolder.getContext().getFilesDir(), getFileName());
        return file.exists();
    }

    public final String getFileName() {
        return soName + "_" + version + ".so";
    }
}
