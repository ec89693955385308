/*
 * Extends the loader's rounded displayer for avatars by wrapping each bitmap in MyRoundedDrawable,
 * which adds an outline and an optional badge. display reads a badge resource id from the target
 * view's tag_unsign_mask tag and passes it, with the stroke width and colour, into the drawable.
 * On each draw the drawable paints the inherited rounded bitmap first, then the badge over the
 * lower half, and the outline last so it sits on top.
 */
package com.valtano.imageloader.displayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.BitmapUtils;
import com.valtano.imageloader.R;

/**
 * 头像显示器
 * 圆角图片带边框，并可在下半部分显示标识
 */
public class AvatarImageDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {
    /**
     * Stroke width in pixels, used both to thicken the outline and to pull the drawing area in on
     * every side.
     */
    private int mStrokeWidth;
    private int mSstrokeColor;

    public static class MyRoundedDrawable extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable{
        int mStrokeWidth;
        Paint mBorderPaint;
        /**
         * Resource id of the badge image; it is drawn only when greater than 0, and display never
         * passes null.
         */
        Integer mShouldShowSignMask;



        public MyRoundedDrawable(Bitmap bitmap, int cornerRadius, int margin, int strokeWidth, int strokeColor, Integer shouldShowSignMask) {
            super(bitmap, cornerRadius, margin);
            
            mStrokeWidth = strokeWidth;
            mBorderPaint = new Paint();
            mBorderPaint.setColor(strokeColor);
            mBorderPaint.setDither(true);
            mBorderPaint.setFilterBitmap(true);
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mStrokeWidth);

            mShouldShowSignMask = shouldShowSignMask;

        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // After the parent lays out its area, mRect shrinks by margin plus stroke width on
            // each side, so 100x100 bounds with margin 0 and stroke 4 give (4, 4, 96, 96).
            super.onBoundsChange(bounds);

            // 重新设置这块区域
            mRect.set(margin + mStrokeWidth, margin + mStrokeWidth, bounds.width() - margin - mStrokeWidth, bounds.height() - margin - mStrokeWidth);
        }


        @Override
        public void draw(Canvas canvas) {
            // The parent draws the rounded bitmap first, so the badge and then the outline are
            // painted over it.
            super.draw(canvas);

            Bitmap bmp=null;

            try {
                // 在下半部分绘制标识
                if (mShouldShowSignMask > 0) {

                    // The badge is decoded again on every draw, sized to mRect's right edge and
                    // half its bottom, and recycled in finally once drawn.
                    bmp = BitmapUtils.decodeResourceSafe(
                            AppContextHolder.getContext().getResources(), mShouldShowSignMask,
                            (int) mRect.right, (int) (mRect.bottom / 2f));
                    if (bmp != null) {
                        Rect srcR = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                        // With mRect (4, 4, 96, 96) the badge fills (4, 48, 96, 96), the lower
                        // half inside the stroke.
                        RectF dstR = new RectF(mStrokeWidth, mRect.bottom / 2f, mRect.right,
                                mRect.bottom);

                        canvas.drawBitmap(bmp, srcR, dstR, null);
                    }
                }
            } catch(Exception e){

            }finally {
                if (bmp != null) {
                    bmp.recycle();
                }
            }

            RectF dst = new RectF();
            float dstdw = mStrokeWidth;
            dst.set(mRect.left + dstdw, mRect.top + dstdw, mRect.right - dstdw, mRect.bottom - dstdw);

            // 绘制边框
            canvas.drawArc(mRect, 0, 360, false, mBorderPaint);
        }
    }

    public AvatarImageDisplayer(int cornerRadius, int margin, int strokeWidth, int strokeColor) {
        super(cornerRadius, margin);

        mStrokeWidth = strokeWidth;
        mSstrokeColor = strokeColor;
        
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // MyRoundedDrawable can only be set on a wrapped ImageView, so any other ImageAware is
        // rejected.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        Integer mask = 0;
        View wrappedVeiw = imageAware.getWrappedView();
        // The tag must be an Integer; a missing view, a missing tag or any other type leaves mask
        // at 0, so no badge is drawn.
        Object maskObj = wrappedVeiw != null ? wrappedVeiw.getTag(R.id.tag_unsign_mask) : null;
        if (maskObj != null && maskObj instanceof Integer) {
           mask = (Integer) maskObj;
        }

        imageAware.setImageDrawable(new MyRoundedDrawable(bitmap, cornerRadius, margin, mStrokeWidth, mSstrokeColor, mask));
    }
}
