/*
 * Lets an adapter report a tap or long press on a row, with the row's view and position.
 */
package com.telririx.xlsxlib.listener;

import android.view.View;

/**
 * RecyclerView 列表项的点击与长按
 */
public interface OnRecyclerViewItemClickListener {
    void OnItemClick(View view, int position);

    void OnItemLongClick(View view, int position);
}
