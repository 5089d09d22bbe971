package com.telririx.xlsx.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.xlsx.R;
import com.telririx.xlsx.listener.OnXlsxMoreListener;

/**
 * 工作表的“更多”底部弹窗：名称，以及移动、分享、重命名、历史版本、删除；点击后关闭弹窗并回调
 */
public class XlsxMoreView extends BottomPopupView implements View.OnClickListener {
    private OnXlsxMoreListener onXlsxMoreListener;

    private TextView tvXlsxName;
    private String xlsxName;

    public XlsxMoreView(Context context) {
        super(context);
    }

    public void setOnXlsxMoreListener(OnXlsxMoreListener onXlsxMoreListener) {
        this.onXlsxMoreListener = onXlsxMoreListener;
    }

    /**
     * 调用方在 show() 之后设置名称；弹窗还没创建时（从未显示过）先记下，创建时再显示
     */
    public void setXlsxName(String xlsxName) {
        this.xlsxName = xlsxName;
        if (tvXlsxName != null) {
            tvXlsxName.setText(xlsxName);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvXlsxName = findViewById(R.id.tvXlsxName);
        tvXlsxName.setText(xlsxName);
        findViewById(R.id.tvMove).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);
        findViewById(R.id.tvRename).setOnClickListener(this);
        findViewById(R.id.tvHistory).setOnClickListener(this);
        findViewById(R.id.tvDelete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onXlsxMoreListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvMove:
                onXlsxMoreListener.onXlsxMove();
                break;
            case R.id.tvShare:
                onXlsxMoreListener.onXlsxShare();
                break;
            case R.id.tvRename:
                onXlsxMoreListener.onXlsxRename();
                break;
            case R.id.tvHistory:
                onXlsxMoreListener.onXlsxHistory();
                break;
            case R.id.tvDelete:
                onXlsxMoreListener.onXlsxDelete();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xlsx_more_view;
    }
}
