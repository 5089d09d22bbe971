/*
 * Plain holder for per-sheet layout settings: merged ranges, borders, custom row heights and
 * column widths, and hidden rows and columns. Each field is an untyped Object, so whatever
 * structure a caller or deserializer puts there is stored and returned as is, with no checking.
 */
package com.telririx.xlsxlib.web.data;

public class ConfigData {
    /**
     * Kept as Object so any shape (map, list or null) survives; readers must check and cast it
     * themselves.
     */
    private Object merge; //单元格合并
    private Object borderInfo; //边框 {  rangeType : "cell", value: {rowIndex: 1, colIndex: 1, color: "#458ff2", style: 2, type: "border-right"}}
    private Object rowlen;  //自定义行高 {"行下标": "高度值"}
    private Object columnlen;  //自定义列宽 {"列下标": "宽度值"}
    private Object rowhidden; //行隐藏 {"行下标": "0"}
    private Object colhidden; //列隐藏 {"列下标": "0"}

    public Object getMerge() {
        return merge;
    }

    public void setMerge(Object merge) {
        this.merge = merge;
    }

    public Object getBorderInfo() {
        return borderInfo;
    }

    public void setBorderInfo(Object borderInfo) {
        this.borderInfo = borderInfo;
    }

    public Object getRowlen() {
        return rowlen;
    }

    public void setRowlen(Object rowlen) {
        this.rowlen = rowlen;
    }

    public Object getColumnlen() {
        return columnlen;
    }

    public void setColumnlen(Object columnlen) {
        this.columnlen = columnlen;
    }

    public Object getRowhidden() {
        return rowhidden;
    }

    public void setRowhidden(Object rowhidden) {
        this.rowhidden = rowhidden;
    }

    public Object getColhidden() {
        return colhidden;
    }

    public void setColhidden(Object colhidden) {
        this.colhidden = colhidden;
    }
}
