/*
 * Image-loader processor that returns the bitmap with its corners rounded by a radius fixed at
 * construction.
 */
package com.valtano.imageloader.processor;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.BitmapUtils;

public class BlurBitmapProcessor implements BitmapProcessor {
	private float mRad = 0.0f;
	public BlurBitmapProcessor(float rad) {
		mRad = rad;
	}
	@Override
	public Bitmap process(Bitmap bmp) {
		// The radius is the constructor value, and the context comes from AppContextHolder, which
		// the application sets while attaching its base context.
		return BitmapUtils.roundCorners(AppContextHolder.getContext(), bmp, mRad);
	}

}
