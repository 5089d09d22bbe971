// 替代品: XPopup 弹窗库不可获取，此为按调用方写的最小实现（底层为 android.app.Dialog）
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * 输入弹窗：确认弹窗加一个输入框，确定时把输入的文字交给监听
 */
public class InputConfirmPopupView extends ConfirmPopupView {
    private final String inputContent;
    private final String hint;
    private final int maxLength;
    private final OnInputConfirmListener inputConfirmListener;
    private EditText etInput;

    public InputConfirmPopupView(Context context, String title, String content, String inputContent,
                                 String hint, OnInputConfirmListener inputConfirmListener,
                                 OnCancelListener cancelListener, int maxLength) {
        super(context, title, content, null, null, null, cancelListener, false);
        this.inputContent = inputContent;
        this.hint = hint;
        this.maxLength = maxLength;
        this.inputConfirmListener = inputConfirmListener;
    }

    public InputConfirmPopupView setConfirmText(String text) {
        confirmText = text;
        if (btnConfirm != null) {
            btnConfirm.setText(text);
        }
        return this;
    }

    public InputConfirmPopupView setCancelText(String text) {
        cancelText = text;
        if (btnCancel != null) {
            btnCancel.setText(text);
        }
        return this;
    }

    @Override
    protected void addInputViews(LinearLayout layout) {
        etInput = new EditText(getContext());
        etInput.setSingleLine(true);
        if (maxLength > 0) {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        etInput.setHint(hint);
        etInput.setText(inputContent);
        etInput.setSelection(etInput.getText().length());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(12);
        layout.addView(etInput, params);
        if (autoOpenSoftInput) {
            etInput.requestFocus();
        }
    }

    @Override
    protected void onConfirmClick() {
        if (inputConfirmListener != null) {
            inputConfirmListener.onConfirm(etInput.getText().toString());
        }
        if (autoDismiss) {
            dismiss();
        }
    }
}
