/*
 * Keeps the icon and title views found once in an inflated share item, so a recycled view tagged
 * with it is rebound without another lookup.
 */
package com.qihoo.usershare.share.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds;

class ItemHolder {
    ImageView icon;
    TextView title;

    public ItemHolder(View itemView){
        icon = (ImageView)itemView.findViewById(AppResourceIds.ViewIds.share_view_item_img);
        title = (TextView)itemView.findViewById(AppResourceIds.ViewIds.share_view_item_txt);
    }
}
