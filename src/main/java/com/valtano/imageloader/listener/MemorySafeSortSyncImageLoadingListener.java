/*
 * Resizes the target view so its width follows the loaded bitmap's aspect ratio at the view's
 * current layout height, once a load completes.
 */
package com.valtano.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MemorySafeSortSyncImageLoadingListener extends SimpleImageLoadingListener {
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if(view!=null){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
			if(lp!=null && view.getContext()!=null){
		    	// Width scales by bitmap width over height; a 200x100 bitmap with a layout height
		    	// of 50 gives a width of 100.
		    	int W = loadedImage.getWidth();
		    	int H = loadedImage.getHeight();
		    	lp.width = (int)(((float)W)/H*lp.height);
		    	view.setLayoutParams(lp);
			}
		}
	}
}
