/*
 * Supplies a grid's item total and builds the view for each item by its flat index.
 */
package com.qihoo.usershare.share.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface GridItemProvider extends ColumnProvider {
    int getDataCount();
    View getItemView(int index, View convertView, ViewGroup parent);
}
