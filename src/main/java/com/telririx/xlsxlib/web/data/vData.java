/*
 * Value and style of one cell in the page's short keys: display and raw value, formula, colors,
 * alignment codes and style flags, read mostly through getters.
 */
package com.telririx.xlsxlib.web.data;

/**
 * 单元格值与样式
 */
public class vData {
    private ctData ct; //单元格值格式
    private String m; //显示值
    private String v; //原始值
    private String f; //公式
    private String fc; //字体颜色
    private String bg; //背景颜色
    /**
     * Alignment codes match StylesData.justifyType and verticalType.
     */
    private int ht; //水平对齐 0:居中 1:左 2:右
    private int vt; //垂直对齐 0:居中 1:上 2:下
    /**
     * Style flags arrive as ints here, while StylesData reports the same properties as booleans.
     */
    private int bl; //粗体
    private int it; //斜体
    private int un; //下划线
    private int cl; //删除线
    private int fs; //字号
    private int tb; //文本换行
    private int rt; //文本旋转

    public ctData getCt() {
        return ct;
    }

    public String getM() {
        return m;
    }

    public String getV() {
        return v;
    }

    public String getF() {
        return f;
    }

    /**
     * f is the only field here with a setter, so a formula can be changed after parsing.
     */
    public void setF(String f) {
        this.f = f;
    }

    public String getFc() {
        return fc;
    }

    public String getBg() {
        return bg;
    }

    public int getHt() {
        return ht;
    }

    public int getVt() {
        return vt;
    }

    public int getBl() {
        return bl;
    }

    public int getIt() {
        return it;
    }

    public int getUn() {
        return un;
    }

    public int getCl() {
        return cl;
    }

    public int getFs() {
        return fs;
    }

    public int getTb() {
        return tb;
    }

    public int getRt() {
        return rt;
    }
}
