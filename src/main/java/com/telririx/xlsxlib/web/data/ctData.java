/*
 * Format part of a cell value; s is typed Object so rich-text content of any JSON shape can be
 * held.
 */
package com.telririx.xlsxlib.web.data;

/**
 * 单元格值格式
 */
public class ctData {
    private String fa; //格式名称 "@"为文本
    private String t; //格式类型 "s"为字符串
    private Object s; //富文本内容

    public String getFa() {
        return fa;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public String getT() {
        return t;
    }

    public Object getS() {
        return s;
    }
}
