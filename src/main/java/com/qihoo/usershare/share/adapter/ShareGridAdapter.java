/*
 * Fills the base grid with a growing list of ShareItem entries, five columns by default, each
 * shown as an inflated icon-and-title view. Binding sets the icon, its enabled state and the
 * title, and installs a click handler that maps the item's type to one ShareViewListener callback.
 * addItems appends and calls notifyDataSetChanged, which also clears the base class's cached
 * counts and sizes.
 */
package com.qihoo.usershare.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.share.ShareView;
import com.qihoo.usershare.share.bean.ShareItem;
import com.qihoo.usershare.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareGridAdapter extends BaseGridAdapter {
    private Context context = null;
    LayoutInflater inflater = null;

    private List<ShareItem> items = null;

    private ShareView.ShareViewListener listener;
    private int columns = 5;
    private int itemWidthOverride = 0;

    public ShareGridAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<ShareItem>();
    }

    /**
     * The base class caches the column count, so a new value is read only after
     * notifyDataSetChanged or notifyDataSetInvalidated clears that cache.
     */
    public void setColumnCount(int columns) {
        this.columns = columns;
    }

    /**
     * A positive value replaces the display width returned by getScreenWidth, so it becomes the
     * total row width that the base class splits among the columns, not a per-item width; 0 or
     * less falls back to the display width.
     */
    public void setItemWidth(int width) {
    	itemWidthOverride = width;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public ShareItem getShareItem(int index) {
        return items.get(index);
    }

    /**
     * A view arriving with a holder tag is rebound; otherwise the layout is inflated without a
     * parent, which leaves its layout params for the base class to create.
     */
    @Override
    public View getItemView(int index, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(AppResourceIds.LayoutIds.share_gridview_item, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final ShareItem item = getShareItem(index);
        holder.icon.setImageResource(item.iconRes);
        holder.icon.setEnabled(item.enabled);
        holder.title.setText(item.title);
        // A new handler replaces the previous one on every bind so that the click uses this item;
        // the listener field is read at click time, so setListener after binding still applies,
        // and a null listener or a type outside 0 to 9 does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    switch (item.type) {
                        case 0:
                            listener.onWeixinCircleClick();
                            break;
                        case 1:
                            listener.onWeixinClick();
                            break;

                        case 2:
                            listener.onQqClick();
                            break;
                        case 3:
                            listener.onQzoneClick();
                            break;
                        case 4:
                            listener.onWeiboClick();
                            break;
                        case 5:
                            listener.onCopyLinkClick();
                            break;
                        case 6:
                            listener.onRefreshClick();
                            break;
                        case 7:
                            listener.onSaveClick();
                            break;
                        case 8:
                            listener.onMoreClick();
                            break;
                        case 9:
                            listener.onCloseClick();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }

    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return 0;
    }

    @Override
    public int getHorizontalSpacing() {
        return 0;
    }

    @Override
    public int getVerticalSpacing() {
        return DisplayUtil.dp2px(15.0F);
    }
    
    
    @Override
    public int getScreenWidth() {
    	return itemWidthOverride > 0 ? itemWidthOverride : super.getScreenWidth();
    }

    /**
     * Items are appended, never replaced; a null list makes addAll throw NullPointerException.
     */
    public void addItems(List<ShareItem> items) {
        if(this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setListener(ShareView.ShareViewListener listener) {
        this.listener = listener;
    }
}
