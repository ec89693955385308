/*
 * Counts a library as supported only when the device's reported CPU ABI is armeabi, armeabi-v7a or
 * x86; any other value, such as arm64-v8a, makes loadSo skip it.
 */
package com.qihoo.appstore.so.descriptor;

import com.qihoo.appstore.so.SoDescriptor;
import com.qihoo.utils.DeviceInfo;

/**
 * 仅在armeabi、armeabi-v7a、x86平台上支持的so
 */
public class ArchSupportedSo extends SoDescriptor{

    public ArchSupportedSo(String soName, int version) {
        super(soName, version);
    }

    @Override
    public boolean isSupported() {
        String arch = DeviceInfo.getCpuAbi();
        if("armeabi".equals(arch) || "armeabi-v7a".equals(arch) || "x86".equals(arch)){
            return true;
        }
        return false;
    }
}
