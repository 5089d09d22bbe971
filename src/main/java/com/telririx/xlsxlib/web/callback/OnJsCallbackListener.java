/*
 * Receives the page events that JsCallbackReceiver routes; every method except setSelectCell and
 * onDbclickCell gets the command's payload string unparsed, so each implementation decodes it
 * itself.
 */
package com.telririx.xlsxlib.web.callback;

//XlsxView回调
public interface OnJsCallbackListener {
    void setXlsxData(String result); //设置源文件上传数据

    void setSheetScale(String result); //设置缩放值

    void setSheetZoom(String result);

    void setSheetActive(String result);  //切换sheet

    void setStyles(String result);  //设置样式

    void setSheetXlsxSave(String result);  //修改后文件保存

    void setCellTag(String result);

    void setCellVal(String result);

    void setSelectCell(boolean select);

    void setSelectSheet(String result);

    void setBorderCall(String result);

    void onDbclickCell();

}
