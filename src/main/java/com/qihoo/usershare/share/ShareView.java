/*
 * Shows share targets as pages of grids inside a BrowserViewsPager. setShareTypes splits the items
 * into pages of at most ten, gives each page its own ShareGridAdapter and hands the page views to
 * the pager. The ShareViewListener reaches the adapters both when pages are built and, through
 * bindListeners, when the listener is set later, so the two setters may be called in either order.
 */
package com.qihoo.usershare.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.share.adapter.ShareGridAdapter;
import com.qihoo.usershare.share.bean.ShareItem;
import com.qihoo.usershare.views.BrowserViewsPager;
import com.qihoo.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareView extends LinearLayout implements View.OnClickListener {
	protected ShareView.ShareViewListener listener;
    private BrowserViewsPager pager;
	
	public ShareView(Context context) {
        this(context, null);
    }
	
    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Inflates the container into this layout and turns off circular paging. The bindListeners
     * call here finds no pages yet, and its null-or-empty check makes it do nothing.
     */
    protected void initView(final Context context) {
		View view = inflate(context, AppResourceIds.LayoutIds.share_container, this);
		pager = (BrowserViewsPager) view.findViewById(AppResourceIds.ViewIds.views_pager_browser);
		pager.setCanBecircle(false);
		
		bindListeners();
	}
    
    /**
     * A null or empty list leaves the current pages untouched. The page count is the ceiling of
     * size over ten: 23 items give 3 pages holding items 0-9, 10-19 and 20-22, the last cut off by
     * range = min((i+1)*10, size).
     */
    public void setShareTypes(List<ShareItem> shareTypes) {
        if (shareTypes != null && shareTypes.size() > 0) {
            final int maxPageItems = 10;
            List<View> views = new ArrayList<>();
            List<ShareItem> tmpTypes = new ArrayList<>();
            
            tmpTypes.addAll(shareTypes);
            int pages = (0 == (tmpTypes.size() % maxPageItems)) ? (tmpTypes.size() / maxPageItems) : (tmpTypes.size() / maxPageItems + 1);
            for (int i = 0; i < pages; i++) {
                List<ShareItem> itemsInPage = new ArrayList<>();
                int j;
                int range = ((i + 1) * maxPageItems < tmpTypes.size()) ? ((i + 1) * maxPageItems) : tmpTypes.size();
                for (j = i * maxPageItems; j < range; j++) {
                    itemsInPage.add(tmpTypes.get(j));
                }
                
                View view = inflate(getContext(), AppResourceIds.LayoutIds.share_gridview, null);
                GridView gridView = (GridView) view.findViewById(AppResourceIds.ViewIds.gridview);
                // A single page is centred with no top padding; with several pages each grid is
                // top-aligned with 5dp of top padding. The casts assume the grid sits in a
                // RelativeLayout inside share_gridview.
                if (pages == 1) {
                    view.setPadding(view.getPaddingLeft(), DisplayUtil.dpToPx(0.0F), view.getPaddingRight(), view.getPaddingBottom());
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    if (lp != null) {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        gridView.setLayoutParams(lp);
                    }
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    if (lp != null) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        gridView.setLayoutParams(lp);
                    }
                    view.setPadding(view.getPaddingLeft(), DisplayUtil.dpToPx(5.0F), view.getPaddingRight(), view.getPaddingBottom());
                }
                
                ShareGridAdapter adapter = new ShareGridAdapter(getContext());
                adapter.setListener(listener);
                adapter.addItems(itemsInPage);
                gridView.setAdapter(adapter);
                views.add(view);
            }

            pager.setViews(views);
        }
    }
	
	/**
	 * Rebinds the existing page adapters, so a listener set after setShareTypes still reaches
	 * them.
	 */
	public void setShareViewListener(ShareView.ShareViewListener listener) {
		this.listener = listener;
		bindListeners();
	}
	
	protected void bindListeners() {
		List<View> views = pager.getList();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				GridView gridView = (GridView)views.get(i).findViewById(AppResourceIds.ViewIds.gridview);
				if (gridView.getAdapter() != null && gridView.getAdapter() instanceof ShareGridAdapter) {
					((ShareGridAdapter)gridView.getAdapter()).setListener(listener);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
	
	/**
	 * Callbacks for each share action; this listener is handed to every ShareGridAdapter page.
	 */
	public interface ShareViewListener {
		public void onWeixinClick();
		public void onWeixinCircleClick();
		public void onQqClick();
		public void onQzoneClick();
		public void onWeiboClick();
		public void onCopyLinkClick();
		public void onMoreClick();
		public void onRefreshClick();
        public void onSaveClick();
		public void onCloseClick();
	}
}
