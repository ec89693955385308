package com.qihoo.usershare.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.share.adapter.ShareGridAdapter;
import com.qihoo.usershare.share.bean.ShareItem;

import java.util.List;

/**
 * ListView backed by a ShareGridAdapter built in the constructor. It sets 3 columns and takes
 * the item width from the landscape share layout width.
 */
public class ShareListView extends ListView {
	
	private ShareGridAdapter adapter;
	
	public ShareListView(Context context) {
		this(context, null);
	}

	public ShareListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		adapter = new ShareGridAdapter(context);
		adapter.setColumnCount(3);
		adapter.setItemWidth(context.getResources().getDimensionPixelOffset(AppResourceIds.DimenIds.share_layout_land_width));
		setAdapter(adapter);
	}
	
	public void setShareListener(ShareView.ShareViewListener listener){
		if(adapter != null){
			adapter.setListener(listener);
		}
	}
	
	public void setShareTypes(List<ShareItem> items){
		if(adapter != null){
			// Items go straight to addItems. This view keeps no list of its own.
			adapter.addItems(items);
		}
	}
	
}
