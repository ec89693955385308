package com.qihoo.utils;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {

    /** "1.23 MB" style. */
    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /** "1.2 MB" style, for logs. */
    public static String formatShortSize(long size) {
        return Formatter.formatShortFileSize(AppContextHolder.getContext(), size);
    }
}
