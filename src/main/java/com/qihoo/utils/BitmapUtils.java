/*
 * Decodes drawable resources into bitmaps, shrinking them by a power-of-two or multiple-of-eight
 * sample size when a full decode fails. It also blurs a bitmap and can clip its top corners to
 * rounded ones. The decode path runs from decodeResourceSafe through decodeSampledResource into
 * computeSampleSize and calculateInSampleSize. The blur path runs from roundCorners into
 * cropToRoundRect, and each step recycles the bitmap it replaces.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtils {
    /**
     * Global blur radius passed to ImageBlur.blurBitmap by roundCorners; changing it affects every
     * later call.
     */
    public static int blurRadius = 25;

    /**
     * Tries a plain full-size decode first, and falls back to a sampled decode when that returns
     * null or throws anything, including OutOfMemoryError.
     */
    public static Bitmap decodeResourceSafe(Resources resources, int drawableId, int iconSize, int iconSize2) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(resources, drawableId, options);
            if (bitmap == null) {
                bitmap = decodeSampledResource(resources, drawableId, iconSize, iconSize2);
            }
        } catch (Throwable th) {
            bitmap = decodeSampledResource(resources, drawableId, iconSize, iconSize2);
        }
        return bitmap;
    }

    public static Bitmap decodeSampledResource(Resources resources, int drawableId, int maxSize, int iconSize) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = null;
        // When either size is zero or negative, options stays null and the decode below is
        // full-size, so no downsampling happens.
        if (maxSize > 0 && iconSize > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, drawableId, options);
            // Example: a 400x300 image with sizes 100 and 100 gives a minimum side of 100 and a
            // pixel budget of 10000, so the sample size is 4.
            options.inSampleSize = computeSampleSize(options, Math.min(maxSize, iconSize), maxSize * iconSize);
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
        }
        try {
            return BitmapFactory.decodeResource(resources, drawableId, options);
        } catch (OutOfMemoryError e) {
            // The same decode is retried once after an OutOfMemoryError; if it fails again, null
            // is returned.
            try {
                return BitmapFactory.decodeResource(resources, drawableId, options);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                return bitmap;
            }
        }
    }

    /**
     * Rounds a sample size up to a power of two when it is 8 or less (5 becomes 8, 3 becomes 4),
     * and otherwise up to a multiple of 8 (12 becomes 16).
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateInSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        }
        return ((initialSize + 7) / 8) * 8;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;
        // Smallest factor that brings the pixel count under the budget: sqrt(400*300/10000) is
        // about 3.46, which ceil turns into 4.
        int sampleSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((w * h) / ((double) maxNumOfPixels)));
        // The largest factor that keeps both sides at least minSideLength: min(floor(400/100),
        // floor(300/100)) = 3.
        int lowerBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / ((double) minSideLength)), Math.floor(h / ((double) minSideLength)));
        // The side-based factor replaces the pixel-based one only when it is at least as large. In
        // the example, 3 < 4, so 4 is kept.
        if (lowerBound >= sampleSize) {
            if (!(maxNumOfPixels == -1 && minSideLength == -1)) {
                if (minSideLength != -1) {
                    sampleSize = lowerBound;
                }
            }
        }
        return sampleSize;
    }

    // Path with only the top two corners rounded
    private static android.graphics.Path createRoundRectPath(float conner1, int width, int height) {
        Path path = new Path();
        // Corner radii go in x/y pairs, clockwise from the top-left, so only the first two corners
        // are curved.
        float[] conners = new float[]{conner1, conner1, conner1, conner1, 0.0f, 0.0f, 0.0f, 0.0f};
        RectF rect = new RectF(0.0f, 0.0f, (float) width, (float) height);
        path.addRoundRect(rect, conners, Path.Direction.CW);
        return path;
    }

    private static Bitmap cropToRoundRect(Bitmap targetBitmap, float conner1, int height, int width) {
        // The new bitmap takes the source's size; note that this method takes height before width,
        // while createRoundRectPath takes width first.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas c = new Canvas(bitmap);
            Paint paint = new Paint(1);
            c.drawPath(createRoundRectPath(conner1, width, height), paint);
            // SRC_IN keeps the source bitmap's pixels only where the path was already drawn, so
            // everything outside the rounded shape becomes transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(targetBitmap, 0.0f, 0.0f, paint);
            // On success, the input bitmap is recycled and the clipped copy is returned, so
            // callers must not use the input afterwards.
            if (!(bitmap == null || targetBitmap == null)) {
                targetBitmap.recycle();
                return bitmap;
            }
        } catch (Exception e) {
            // On an Exception, the new bitmap is recycled and the input is returned unchanged.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (!(bitmap == null || targetBitmap == null)) {
                targetBitmap.recycle();
            }
            return targetBitmap;
        } catch (Throwable th) {
            if (!(bitmap == null || targetBitmap == null)) {
                targetBitmap.recycle();
            }
            throw th;
        }
        return bitmap;
    }

    // Blurs the bitmap and optionally rounds its top corners; the original is returned on failure
    public static Bitmap roundCorners(Context context, Bitmap originalBitmap, float conner1) {
        Bitmap bitmap = null;
        if (originalBitmap != null) {
            try {
                // The blur is applied to every non-null input; corner rounding follows only for a
                // positive radius, using the original's dimensions.
                bitmap = ImageBlur.blurBitmap(context, originalBitmap, blurRadius, false);
                if (conner1 > 0.0f) {
                    bitmap = cropToRoundRect(bitmap, conner1, originalBitmap.getHeight(), originalBitmap.getWidth());
                }
            } catch (Throwable th) {
                // On any failure, the partial result is recycled and the original is returned
                // untouched.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return originalBitmap;
            }
            // On success, the original is recycled, so the caller must switch to the returned
            // bitmap.
            if (!(bitmap == null || originalBitmap == null)) {
                originalBitmap.recycle();
            }
        } else {
            bitmap = originalBitmap;
        }
        return bitmap;
    }
}
