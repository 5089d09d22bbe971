package com.telririx.xlsx.listener;

/**
 * 用户协议弹窗的点击
 */
public interface OnUserAgreeListener {
    //不同意
    void onAgreeNo();

    //同意
    void onAgree();

    //隐私政策
    void onPrivacy();

    //用户协议
    void onProtocol();
}
