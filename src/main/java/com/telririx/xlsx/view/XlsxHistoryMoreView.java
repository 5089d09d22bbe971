package com.telririx.xlsx.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.xlsx.R;
import com.telririx.xlsx.listener.OnXlsxMoreListener;

/**
 * 历史版本的“更多”弹窗：恢复、删除；点击后关闭弹窗并回调
 */
public class XlsxHistoryMoreView extends BottomPopupView implements View.OnClickListener {
    private OnXlsxMoreListener onXlsxMoreListener;

    private TextView tvXlsxName, tvRecovery, tvDelete;

    public XlsxHistoryMoreView(Context context) {
        super(context);
    }

    public void setOnXlsxMoreListener(OnXlsxMoreListener onXlsxMoreListener) {
        this.onXlsxMoreListener = onXlsxMoreListener;
    }

    /**
     * 在 show() 之后调用，显示版本的时间
     */
    public void setXlsxName(String name) {
        if (tvXlsxName != null) {
            tvXlsxName.setText(name);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xlsx_history_more_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvXlsxName = findViewById(R.id.tvXlsxName);
        tvRecovery = findViewById(R.id.tvRecovery);
        tvDelete = findViewById(R.id.tvDelete);
        tvRecovery.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onXlsxMoreListener == null) {
            return;
        }
        if (v.getId() == R.id.tvRecovery) {
            onXlsxMoreListener.onXlsxRecovery();
        } else if (v.getId() == R.id.tvDelete) {
            onXlsxMoreListener.onXlsxDelete();
        }
    }
}
