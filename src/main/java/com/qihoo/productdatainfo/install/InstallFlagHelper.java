package com.qihoo.productdatainfo.install;

/**
 * Bits of an install task's flag, and the merge of the install permission the checks grant.
 */
public class InstallFlagHelper {
    public static final int FLAG_ROOT_ALLOWED = 0x1;
    public static final int FLAG_SILENT_ONLY = 0x2;

    public static int setRootAllowed(int flag, boolean allowed) {
        return allowed ? flag | FLAG_ROOT_ALLOWED : flag & ~FLAG_ROOT_ALLOWED;
    }

    public static int setSilentOnly(int flag, boolean silentOnly) {
        return silentOnly ? flag | FLAG_SILENT_ONLY : flag & ~FLAG_SILENT_ONLY;
    }

    /**
     * Allowed only while every check allows it.
     */
    public static boolean mergeFlag(boolean allowed, boolean checkAllowed) {
        return allowed && checkAllowed;
    }
}
