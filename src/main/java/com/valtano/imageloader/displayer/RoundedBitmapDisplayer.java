/*
 * Draws bitmaps in ImageViews as rounded rectangles. display wraps the loaded bitmap in
 * RoundedDrawable, and that drawable fills a rounded rect with the bitmap through a BitmapShader.
 * On each bounds change it recomputes the shader matrix so the bitmap scales to cover the area
 * inside the margin and is centre-cropped. setAlpha and setColorFilter act on the shared Paint, so
 * they affect the whole drawing.
 */
package com.valtano.imageloader.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Corner radius in pixels and an inset kept clear on every side of the drawable's bounds.
	 */
	protected final int cornerRadius;
	protected final int margin;

    public RoundedBitmapDisplayer(int cornerRadius) {
        this(cornerRadius, 0);
    }

    public RoundedBitmapDisplayer(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		// A new drawable is built for each bitmap, so the displayer itself keeps no per-image
		// state.
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}

	public static class RoundedDrawable extends Drawable {

		protected final float cornerRadius;
		protected final int margin;

		protected final RectF mBitmapRect;
		protected final BitmapShader mBitmapShader;
		protected final Paint paint;

		/**
		 * The area draw fills, recomputed from the bounds and margin in onBoundsChange.
		 */
		protected final RectF mBorderRect = new RectF();

		private final Matrix mShaderMatrix = new Matrix();

        private float scale = 1f;
        private float dx;
        private float dy;
		private int mBorderWidth = 0;

        /**
         * Source size, used by onBoundsChange to choose the scale.
         */
        private int mBitmapWidth;
        private int mBitmapHeight;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			this.cornerRadius = cornerRadius;
			this.margin = margin;
            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();

            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Used only by the zero-size branch of onBoundsChange.
            mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(mBitmapShader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // A zero width or height would divide by zero in the scale below, so those bitmaps
            // take the else branch.
            if(mBitmapWidth != 0 && mBitmapHeight != 0) {
                mBorderRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
                mBorderRect.inset(mBorderWidth / 2, mBorderWidth / 2);

                mShaderMatrix.reset();

                // 按较短边缩放并居中裁剪
                dx = 0;
                dy = 0;
                // Compares aspect ratios without dividing: a 200x100 bitmap in a 100x100 area
                // gives 20000 > 10000, so scale is 100/100 = 1 and dx is (100 - 200) * 0.5 = -50,
                // cutting 50 pixels off each side.
                if (mBitmapWidth * mBorderRect.height() > mBorderRect.width() * mBitmapHeight) {
                    scale = mBorderRect.height() / (float) mBitmapHeight;
                    dx = (mBorderRect.width() - mBitmapWidth * scale) * 0.5f;
                } else {
                    scale = mBorderRect.width() / (float) mBitmapWidth;
                    dy = (mBorderRect.height() - mBitmapHeight * scale) * 0.5f;
                }
                mShaderMatrix.setScale(scale, scale);
                // Adding 0.5 before the int cast rounds the offsets, for positive values, to whole
                // pixels, and they are then shifted by the area's top-left corner.
                mShaderMatrix
                        .postTranslate((int) (dx + 0.5f) + mBorderRect.left, (int) (dy + 0.5f) + mBorderRect.top);
                mBitmapShader.setLocalMatrix(mShaderMatrix);
            }else{
                // Mapping mBitmapRect onto itself yields an identity matrix, so the shader is left
                // unscaled.
                mBitmapRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
                Matrix matrix = new Matrix();
                matrix.setRectToRect(mBitmapRect, mBitmapRect, Matrix.ScaleToFit.FILL);
                mBitmapShader.setLocalMatrix(matrix);
            }

        }


		@Override
		public void draw(Canvas canvas) {
			// The same radius is used on both axes, so corners are circular arcs.
			canvas.drawRoundRect(mBorderRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			// Rounded corners leave transparent pixels, so the drawable always reports itself as
			// translucent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
