/*
 * Border choice reported by the page for SETRANGEBORDER: a border type name, a numeric line style
 * and a color. Style and color have getters, while the type can only be set.
 */
package com.telririx.xlsxlib.web.data;

/**
 * 边框设置（页面SETRANGEBORDER返回）
 */
public class BorderData {
    private String borderType; //边框类型 border-all等
    private int borderStyle; //边框线条样式 1:细 13:粗 4:虚线
    private String borderColor; //边框颜色

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }
}
