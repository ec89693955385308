package com.qihoo.utils;

import android.content.Context;
import android.graphics.Bitmap;

/** Box blur (three passes approximate a Gaussian) over the pixels of a bitmap. */
public class ImageBlur {

    /**
     * Returns a blurred copy, or the bitmap itself blurred when canReuseInput is set and it is
     * mutable. A radius below 1 returns the input unchanged.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius, boolean canReuseInput) {
        int r = Math.round(radius);
        if (r < 1) {
            return source;
        }
        Bitmap bitmap = canReuseInput && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One horizontal (or vertical) moving-average pass from src into dst, per ARGB channel. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long[] sum = new long[4];
            int from = 0;
            int to = -1;
            for (int i = 0; i < len; i++) {
                // The window is [i - r, i + r] clipped to the line; move both ends one step.
                while (to < Math.min(len - 1, i + r)) {
                    to++;
                    add(sum, src[horizontal ? line * w + to : to * w + line], 1);
                }
                while (from < i - r) {
                    add(sum, src[horizontal ? line * w + from : from * w + line], -1);
                    from++;
                }
                int n = to - from + 1;
                dst[horizontal ? line * w + i : i * w + line] =
                        (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16 | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
            }
        }
    }

    private static void add(long[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
