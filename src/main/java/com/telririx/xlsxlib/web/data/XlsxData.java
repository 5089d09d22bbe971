/*
 * Sheet content the page returns for SHEETDATA: a title and its list of sheets, carried in
 * XlsxEventMsg.
 */
package com.telririx.xlsxlib.web.data;

import java.util.List;

/**
 * 表格数据（页面SHEETDATA返回）
 */
public class XlsxData {
    private String title; //表格标题
    private List<SheetData> data; //工作表列表

    public String getTitle() {
        return title;
    }

    public List<SheetData> getData() {
        return data;
    }
}
