package com.qihoo.usershare.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list of views. When it can be circular and holds more than two views, paging past
 * the last view comes back to the first.
 */
public class BrowserViewsPager extends FrameLayout {

    private ViewPager viewPager;
    private List<View> views = new ArrayList<View>();
    private boolean canBeCircle;

    public BrowserViewsPager(Context context) {
        super(context);
        initView(context);
    }

    public BrowserViewsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, LayoutIds.views_pager_browser_layout, this);
        viewPager = (ViewPager) findViewById(ViewIds.views_pager_browser_viewpager);
    }

    public void setCanBecircle(boolean canBeCircle) {
        this.canBeCircle = canBeCircle;
    }

    public void setViews(List<View> views) {
        this.views = views;
        viewPager.setAdapter(new ViewsAdapter());
    }

    public List<View> getList() {
        return views;
    }

    private class ViewsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return canBeCircle && views.size() > 2 ? Integer.MAX_VALUE : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position % views.size());
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
