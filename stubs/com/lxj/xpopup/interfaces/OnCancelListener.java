// 替代品: XPopup 弹窗库不可获取，此为按调用方写的最小实现（底层为 android.app.Dialog）
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
