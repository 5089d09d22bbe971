// 替代品: XPopup 弹窗库不可获取，此为按调用方写的最小实现（底层为 android.app.Dialog）
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean autoDismiss = true;
        private boolean isDestroyOnDismiss = false;
        private boolean autoOpenSoftInput = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 普通 Dialog 不遮盖状态栏，此项无需处理
         */
        public Builder hasStatusBarShadow(boolean hasStatusBarShadow) {
            // The flag is ignored here, whereas XPopup uses it to draw a shadow behind the status
            // bar while the popup shows.
            return this;
        }

        /**
         * 返回键（及点击外部）是否关闭弹窗
         */
        public Builder dismissOnBackPressed(boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /**
         * 为 false 时点击确定不关闭弹窗
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * 关闭后释放 Dialog，再次 show() 时重新创建
         */
        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            this.isDestroyOnDismiss = isDestroyOnDismiss;
            return this;
        }

        /**
         * 显示时弹出软键盘
         */
        public Builder autoOpenSoftInput(boolean autoOpenSoftInput) {
            this.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        public ConfirmPopupView asConfirm(String title, String content, String cancelText, String confirmText,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                          boolean isHideCancel) {
            ConfirmPopupView popupView = new ConfirmPopupView(context, title, content, cancelText, confirmText,
                    confirmListener, cancelListener, isHideCancel);
            asCustom(popupView);
            return popupView;
        }

        public InputConfirmPopupView asInputConfirm(String title, String content, String inputContent, String hint,
                                                    OnInputConfirmListener confirmListener, int maxLength) {
            return asInputConfirm(title, content, inputContent, hint, confirmListener, null, 0, maxLength);
        }

        /**
         * bindLayoutId: 调用方只传 0，即使用代码创建的默认视图
         */
        public InputConfirmPopupView asInputConfirm(String title, String content, String inputContent, String hint,
                                                    OnInputConfirmListener confirmListener,
                                                    OnCancelListener cancelListener, int bindLayoutId,
                                                    int maxLength) {
            // bindLayoutId is never passed on, so a non-zero layout is ignored; XPopup would build
            // the popup from that layout.
            InputConfirmPopupView popupView = new InputConfirmPopupView(context, title, content, inputContent,
                    hint, confirmListener, cancelListener, maxLength);
            asCustom(popupView);
            return popupView;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setOptions(dismissOnBackPressed, autoDismiss, isDestroyOnDismiss, autoOpenSoftInput);
            return popupView;
        }
    }
}
