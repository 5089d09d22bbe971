package com.telririx.xlsx.listener;

/**
 * 工作表“更多”弹窗中各项的点击
 */
public interface OnXlsxMoreListener {
    //移动
    void onXlsxMove();

    //分享
    void onXlsxShare();

    //重命名
    void onXlsxRename();

    //历史版本
    void onXlsxHistory();

    //删除
    void onXlsxDelete();

    //恢复
    void onXlsxRecovery();
}
