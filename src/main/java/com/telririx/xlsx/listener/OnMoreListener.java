package com.telririx.xlsx.listener;

import android.view.View;

/**
 * 列表项“更多”按钮的点击
 */
public interface OnMoreListener {
    void onClickMore(View view, int pos);
}
