// 替代品: XPopup 弹窗库不可获取，此为按调用方写的最小实现（底层为 android.app.Dialog）
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 弹窗本身是一个 FrameLayout，show() 时放进一个普通 Dialog 显示
 */
public class BasePopupView extends FrameLayout {
    // 由 XPopup.Builder 交给弹窗的选项
    protected boolean dismissOnBackPressed = true;
    protected boolean autoDismiss = true;
    protected boolean isDestroyOnDismiss = false;
    protected boolean autoOpenSoftInput = false;

    private Dialog dialog;
    private boolean created = false;

    public BasePopupView(Context context) {
        super(context);
    }

    /**
     * XPopup.Builder 调用，把选项交给弹窗
     */
    public void setOptions(boolean dismissOnBackPressed, boolean autoDismiss,
                           boolean isDestroyOnDismiss, boolean autoOpenSoftInput) {
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.autoDismiss = autoDismiss;
        this.isDestroyOnDismiss = isDestroyOnDismiss;
        this.autoOpenSoftInput = autoOpenSoftInput;
    }

    /**
     * 弹窗的布局，0 表示没有布局文件（子类在代码中创建视图）
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * 第一次 show() 时同步调用：把 getImplLayoutId() 的布局加载到本视图中，
     * 子类在 super.onCreate() 之后即可 findViewById
     */
    protected void onCreate() {
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
    }

    /**
     * 设置窗口位置和大小，由 BottomPopupView / CenterPopupView 决定
     */
    void initWindow(Window window) {
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            onCreate();
        }
        if (dialog == null) {
            // 销毁后再次显示时，本视图仍挂在旧窗口上，先取下
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            // Here both the back key and taps outside follow dismissOnBackPressed, whereas XPopup
            // governs outside taps with its own dismissOnTouchOutside option.
            dialog.setCancelable(dismissOnBackPressed);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (isDestroyOnDismiss) {
                        dialog = null;
                    }
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                initWindow(window);
                if (autoOpenSoftInput) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
