/*
 * Bitmap helpers that save bitmaps as JPEG files and overlay a centered play-button image.
 * decodeSampledBitmap, saveWithWatermark and addPlayWatermark each copy the source onto a new
 * RGB_565 bitmap and draw the drawable from getPlayButtonBitmap at its center; saveWithWatermark
 * then writes that copy through compressToFile.
 */
package com.qihoo.usershare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.utils.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 将图片写入指定的文件中 
     * @param bitmap   图片
     * @param file     文件
     * @param profile  压缩质量 
     * @param isRecycle 是否释放Bitmap,释放后导致Bitmap.isRecycle 为true，无法再次使用
     */   
    public static boolean compressToFile(Bitmap bitmap, File file, int profile, boolean isRecycle) {
        // Any IOException while opening or writing leaves ret false; close runs in the try and
        // again in finally, and closing a FileOutputStream a second time has no effect.
        FileOutputStream out = null;
        boolean ret = false;
        try {
            out = new FileOutputStream(file);
            ret = bitmap.compress(Bitmap.CompressFormat.JPEG, profile, out);
            out.close();
        } catch (IOException e) {
        } finally {
            try {
                if(null != out) {
                    out.close();
                    // Recycling happens only once the stream was opened, whether or not compress
                    // succeeded; if opening the file failed, the caller's bitmap stays usable.
                    if(isRecycle) {
                        bitmap.recycle();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same flow at fixed quality 50, and it never recycles the bitmap.
     */
    public static boolean compressToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        boolean ret = false;
        try {
            out = new FileOutputStream(file);
            ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
        } catch (IOException e) {
        } finally {
            try {
                if(null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        Bitmap resultBmp = null;

        try {
            // The first pass reads only the dimensions without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            int originWidth = opt.outWidth;
            int originHeight = opt.outHeight;
            opt.inJustDecodeBounds = false;
            // Sample size follows the square root of width over 480, in integer steps: 1920 px
            // gives 1920/480 = 4, sqrt 2, so inSampleSize 2; 960 px gives 2, sqrt 1.41, truncated
            // to 1.
            int smallExp = (int) Math.sqrt((originWidth / 480));

            opt.inSampleSize = (smallExp > 1) ? smallExp : 1;

            // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap sourceBmp = BitmapFactory.decodeFile(path, opt);
            int width = sourceBmp.getWidth();
            int height = sourceBmp.getHeight();

            resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resultBmp);

            canvas.drawBitmap(sourceBmp, 0, 0, null);

            Bitmap playBtn = getPlayButtonBitmap();
            // Centering: a 720x1280 image with a 100x100 button draws it at (310, 590).
            canvas.drawBitmap(playBtn, (width - playBtn.getWidth()) / 2, (height - playBtn.getHeight()) / 2, null);

            if(null != sourceBmp) {
                sourceBmp.recycle();
            }
        } catch (Exception e) {
            // Any failure, including a decode that returns null, yields null.
            resultBmp = null;
        }
        return resultBmp;
    }

    public static Bitmap getPlayButtonBitmap() {
        return BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(),
                AppResourceIds.DrawableIds.video_btn_play_big_normal);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Quality 80, and the passed bitmap is recycled after writing.
        return compressToFile(bitmap, new File(path), 80, true);
    }

    public static boolean saveWithWatermark(Bitmap bitmap, String path) {
        boolean ret = false;
        if((null == bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            Bitmap resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resultBmp);
            canvas.drawBitmap(bitmap, 0, 0, null);

            Bitmap playBtn = getPlayButtonBitmap();
            canvas.drawBitmap(playBtn, (width - playBtn.getWidth()) / 2, (height - playBtn.getHeight()) / 2, null);
            // compressToFile recycles the watermarked copy; the caller's bitmap is not recycled.
            ret = compressToFile(resultBmp, new File(path), 80, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Bitmap addPlayWatermark(Bitmap bmp) {
        // Starts as the input, so a failure returns the original without the watermark; bmp must
        // be non-null, since its size is read outside the try.
        Bitmap resultBmp = bmp;

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        try {
            Bitmap watermarked = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(watermarked);
            canvas.drawBitmap(bmp, 0, 0, null);

            Bitmap playBtn = getPlayButtonBitmap();
            canvas.drawBitmap(playBtn, (width - playBtn.getWidth()) / 2, (height - playBtn.getHeight()) / 2, null);
            resultBmp = watermarked;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resultBmp;
    }

}
