// 替代品: XPopup 弹窗库不可获取，此为按调用方写的最小实现（底层为 android.app.Dialog）
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 确认弹窗：标题、内容、取消和确定按钮，视图在代码中创建
 */
public class ConfirmPopupView extends CenterPopupView {
    private final String title;
    private final String content;
    private final boolean isHideCancel;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    protected String cancelText;
    protected String confirmText;
    protected Button btnCancel;
    protected Button btnConfirm;

    public ConfirmPopupView(Context context, String title, String content, String cancelText,
                            String confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText == null ? "取消" : cancelText;
        this.confirmText = confirmText == null ? "确定" : confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(20), dp(20), dp(20), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        layout.setBackground(background);

        if (title != null && title.length() > 0) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            tvTitle.setTextColor(Color.parseColor("#333333"));
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(tvTitle);
        }
        if (content != null && content.length() > 0) {
            TextView tvContent = new TextView(context);
            tvContent.setText(content);
            tvContent.setTextSize(15);
            tvContent.setTextColor(Color.parseColor("#666666"));
            tvContent.setPadding(0, dp(12), 0, 0);
            layout.addView(tvContent);
        }
        addInputViews(layout);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        btnCancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });
        if (isHideCancel) {
            btnCancel.setVisibility(View.GONE);
        }
        btnConfirm = new Button(context, null, android.R.attr.borderlessButtonStyle);
        btnConfirm.setText(confirmText);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        buttons.addView(btnCancel);
        buttons.addView(btnConfirm);
        layout.addView(buttons);

        addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 内容下方、按钮上方的输入区，确认弹窗没有
     */
    protected void addInputViews(LinearLayout layout) {
    }

    /**
     * 点击确定：通知监听；autoDismiss 为 false 时不关闭，由调用方自己关闭
     */
    protected void onConfirmClick() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        if (autoDismiss) {
            dismiss();
        }
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
