/*
 * Holds a single string, sheetData, as the body type that ApiAskService.getFileHtml returns.
 */
package com.telririx.xlsxlib.bean;

public class SheetDataBean {
    private String sheetData;

    public String getSheetData() {
        return sheetData;
    }

    public void setSheetData(String sheetData) {
        this.sheetData = sheetData;
    }
}
