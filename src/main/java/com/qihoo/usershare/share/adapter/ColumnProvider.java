/*
 * Supplies the number of columns a grid lays out per row.
 */
package com.qihoo.usershare.share.adapter;

public interface ColumnProvider {
    int getColumnCount();
}
