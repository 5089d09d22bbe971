package com.telririx.xlsxlib.web.callback;

//XlsxView外部调用
public interface OnXlsxSettingListener {
    void create(int lang, String id, String url); //加载sheet

    void save(String id);  //保存

    void undo();  //撤销

    void redo();    //重做

    void setCellValue(String cellVal);  //设置单元格数据

    void setBold();  //加粗

    void setItalic();  //斜体

    void setUnderline(); //下划线

    void setStrikeThrough();  //删除线

    void setFontSize(int fontSize);    //字号

    void setFontColor(String fontColor);  //字体颜色

    /**
     * This variant takes the colour as an argument, unlike OnXlsxListener.setBackgroundColor,
     * which takes none.
     */
    void setBackgroundColor(String color);//背景颜色

    void setJustifyLeft();   //==sheet-left》水平对齐向左

    void setJustifyCenter();  //===sheet-center》水平居中

    void setJustifyRight();   //===sheet-right》水平对齐右

    /**
     * Sets border type, line style and colour in one call, where OnXlsxListener sets each
     * separately.
     */
    void setRangeBorder(String type, int line, String color);    //设置区域边框

    void setVerticalTop();  //上对齐

    void setVerticalCenter();//中对齐

    void setVerticalBottom();//下对齐

    void setRangeMerge(); //合并单元格

    void cancelRangeMerge();    //取消合并单元格

    void clearCell();   //清除

    void setEnter();//回车

    void insertRow(int index);  //插入行 0上 1下

    void deleteRow();

    void insertColumn(int index);  //添加列 0左 1右

    void deleteColumn();    //删除列

    void sheetDestroy();

    void setNextCell(); //选中下一个单元格

    void setSheetIndex(int position);   //跳转到指定的sheet

    void importData(String base64, String fileName);   //导入数据

    void setSheetZoom(float defaultZoom, int defaultWidth);

    void scrollCell();

}
