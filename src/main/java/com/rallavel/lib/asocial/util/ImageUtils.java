package com.rallavel.lib.asocial.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Tells remote images from local files and makes the small thumbnails that share messages carry.
 */
public class ImageUtils {

    public static boolean isRemoteUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * WeChat takes a local GIF as an emoji.
     */
    public static boolean isEmojiImage(String path) {
        return isLocalFile(path) && path.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * JPEG bytes of the bitmap no larger than maxKb kilobytes: the quality is lowered first, then
     * the size is halved until it fits. A null bitmap gives null (no thumbnail).
     */
    public static byte[] compressThumb(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = bitmap;
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024) {
            if (quality > 30) {
                quality -= 20;
            } else {
                thumb = Bitmap.createScaledBitmap(thumb, Math.max(1, thumb.getWidth() / 2), Math.max(1, thumb.getHeight() / 2), true);
            }
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
