/*
 * Presents a flat list of items as a grid in an AbsListView: each adapter position is a row, a
 * horizontal LinearLayout holding up to getColumns() item views supplied through GridItemProvider.
 * Counts, spacings, item width and last-row size are read lazily from overridable hooks and cached
 * in fields where -1 means not yet computed; notifyDataSetChanged and notifyDataSetInvalidated
 * reset them. layoutItem sizes each item so that a full row plus its spacings about fills
 * getScreenWidth minus the padding.
 */
package com.qihoo.usershare.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 以列表行的方式实现网格：每一行是一个横向的LinearLayout，放置getColumns()个条目。
 */
public abstract class BaseGridAdapter extends BaseAdapter implements GridItemProvider {

    private Context context = null;
    private int rowCount = -1;
    private int itemCount = -1;
    private int columnCount = -1;

    private int itemWidth = -1;
    private int lastRowItemCount = -1;

    private int horizontalSpacing = -1;
    private int verticalSpacing = -1;

    public BaseGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Caches are cleared first so that rows rebuilt in response read the new counts and sizes.
     */
    @Override
    public void notifyDataSetChanged() {
        clearCache();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        clearCache();
        super.notifyDataSetInvalidated();
    }

    private void clearCache() {
        rowCount = -1;
        columnCount = -1;
        itemCount = -1;

        itemWidth = -1;
        horizontalSpacing = -1;
        verticalSpacing = -1;
        lastRowItemCount = -1;
    }

    /**
     * Rounds up: 12 items in 5 columns gives 12 / 5 = 2, plus 1 for the remainder, so 3 rows; 0
     * items gives 0 rows, and 0 columns throws ArithmeticException.
     */
    @Override
    public final int getCount() {
        if(rowCount == -1) {
            rowCount = getItemTotal() / getColumns();
            rowCount += getItemTotal() % getColumns() > 0 ? 1 : 0;
        }
        return rowCount;
    }

    @Override
    public final Object getItem(int index) {
        return null;
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * With width 1080, no padding, 10 px spacing and 5 columns the result is (1080 - 10 * 4) / 5 =
     * 208 px; integer division drops any leftover pixels.
     */
    public final int getItemWidth() {
        if(itemWidth == -1) {
            itemWidth = (getScreenWidth() - getPaddingLeft() - getPaddingRight() - horizontalSpacing() * (getColumns() - 1)) / getColumns();
        }
        return itemWidth;
    }


    /**
     * 单位是px
     */
    public int getVerticalSpacing() {
        return 0;
    }

    private int verticalSpacing() {
        if(verticalSpacing == -1) {
            verticalSpacing = getVerticalSpacing();
        }
        return verticalSpacing;
    }

    /**
     * 单位是px
     */
    public int getHorizontalSpacing() {
        return 0;
    }

    private int horizontalSpacing() {
        if(horizontalSpacing == -1) {
            horizontalSpacing = getHorizontalSpacing();
        }
        return horizontalSpacing;
    }

    /**
     * 单位是px
     */
    public int getPaddingLeft() {
        return 0;
    }

    /**
     * 单位是px
     */
    public int getPaddingRight() {
        return 0;
    }

    /**
     * Left at the single default view type because getView casts every recycled row to
     * LinearLayout.
     */
    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public final int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * A recycled row is rebuilt when its child count differs from this row's, as when a full row
     * comes back for a shorter last row; otherwise each child goes back to getItemView for
     * rebinding.
     */
    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        View view = null;
        if(convertView == null) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            fillRow(rowView, index, parent);
            view = rowView;
        } else {
            int rowCount = getRowItemCount(index);
            LinearLayout rowView = (LinearLayout) convertView;

            if(rowView.getChildCount() != rowCount) {
                rowView.removeAllViews();
                fillRow(rowView, index, parent);
            } else {
                for(int i = 0; i<rowCount; i++) {
                    View item = getItemView(index * getColumns() + i, rowView.getChildAt(i), parent);
                    layoutItem(item, i);
                    // Removing and re-adding at slot i places whatever getItemView returned, the
                    // recycled child or a new view, at the same position.
                    rowView.removeViewAt(i);
                    rowView.addView(item, i);
                }

            }
            view = rowView;
        }
        onViewReady(view, index);
        return view;
    }

    protected void onViewReady(View view, int index) {

    }

    /**
     * Indexes are row-major: row 2 with 5 columns asks for items 10, 11 and on, with no view to
     * recycle.
     */
    private void fillRow(LinearLayout rowView, int rowIndex, ViewGroup parent) {
        int rowCount = getRowItemCount(rowIndex);

        for(int i = 0; i<rowCount; i++) {
            View item = getItemView(rowIndex * getColumns() + i, null, parent);
            layoutItem(item, i);
            rowView.addView(item);
        }
    }

    /**
     * Views inflated without a parent have no params, so new ones are made; only items after the
     * first get the left margin, matching the (columns - 1) spacings that getItemWidth subtracts.
     */
    private void layoutItem(View item, int index) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = getItemWidth();
        }
        if(index > 0) {
            layoutParams.leftMargin = horizontalSpacing();
        }
        layoutParams.bottomMargin = verticalSpacing();
        item.setLayoutParams(layoutParams);
    }

    /**
     * Only the last row can be short: row 2 of 12 items in 5 columns has (2 + 1) * 5 = 15 > 12, so
     * it holds 12 - 10 = 2 items.
     */
    private int getRowItemCount(int rowIndex) {
        if(rowIndex == getCount() - 1) {
            if(lastRowItemCount == -1) {
                if((rowIndex + 1) * getColumns() > getItemTotal()) {
                    lastRowItemCount = getItemTotal() - getColumns() * rowIndex;
                } else {
                    lastRowItemCount = getColumns();
                }
            }
            return lastRowItemCount;
        } else {
            return getColumns();
        }
    }

    private int getColumns() {
        if(columnCount == -1) {
            columnCount = getColumnCount();
        }
        return columnCount;
    }

    private int getItemTotal() {
        if(itemCount == -1) {
            itemCount = getDataCount();
        }
        return itemCount;
    }
}
