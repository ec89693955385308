package com.rallavel.lib.asocial.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of a share: the cache directory that share images are written to (the external one when
 * there is one, so the QQ app can read them), and reading a file back.
 */
public class ShareFileUtil {
    private static final String TAG = "ShareFileUtil";

    public static String getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File shareDir = new File(dir, "share");
        shareDir.mkdirs();
        return shareDir.getAbsolutePath();
    }

    /**
     * The one file the default share image is written to; each share overwrites it.
     */
    public static File getShareImageFile(Context context) {
        return new File(getCacheDirectory(context), "share_image.jpg");
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readAll(in);
        } catch (IOException e) {
            Log.w(TAG, "read " + path + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
