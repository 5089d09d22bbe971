package com.telririx.xlsxlib.web.data;

/**
 * 单元格
 */
public class CellData {
    private int r; //行
    private int c; //列
    private vData v; //单元格值与样式

    public vData getV() {
        return v;
    }
}
