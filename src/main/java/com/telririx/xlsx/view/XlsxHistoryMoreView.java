package com.telririx.xlsx.view;

import android.content.Context;

import com.telririx.xlsx.R;

/**
 * 历史版本的“更多”弹窗：恢复、删除；点击后关闭弹窗并回调（与回收站的弹窗相同，只是文字不同）
 */
public class XlsxHistoryMoreView extends XlsxRecyMoreView {

    public XlsxHistoryMoreView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xlsx_history_more_view;
    }
}
