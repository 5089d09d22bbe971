/*
 * Formatting state of the current selection as the page reports it for SETCELLSTYLES, plus whether
 * undo and redo are possible and the sizes of the selection and the sheet. It has getters only, so
 * values come from parsing the page's result.
 */
package com.telririx.xlsxlib.web.data;

/**
 * 选中区域的样式（页面SETCELLSTYLES返回）
 */
public class StylesData {
    private boolean bold; //加粗
    private boolean italic; //斜体
    private boolean underline; //下划线
    private boolean strikeThrough; //删除线
    /**
     * Uses the same alignment codes as vData.ht and vt, so a cell with ht 1 reads as left here.
     */
    private int justifyType; //水平对齐 0:居中 1:左 2:右
    private int verticalType; //垂直对齐 0:居中 1:上 2:下
    private int fontSize; //字号
    private String fontColor; //字体颜色
    private String backgroundColor; //背景颜色
    private boolean undo; //能否撤销
    private boolean redo; //能否重做
    /**
     * Selection and sheet sizes are kept apart: selecting B2:C4 gives rowNum 3 and columnNum 2,
     * while allRowNum and allColumnNum count the whole sheet.
     */
    private int rowNum; //选中行数
    private int columnNum; //选中列数
    private int allRowNum; //工作表总行数
    private int allColumnNum; //工作表总列数
    private boolean merge; //选中区域是否已合并

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public int getJustifyType() {
        return justifyType;
    }

    public int getVerticalType() {
        return verticalType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isUndo() {
        return undo;
    }

    public boolean isRedo() {
        return redo;
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public int getAllRowNum() {
        return allRowNum;
    }

    public int getAllColumnNum() {
        return allColumnNum;
    }

    public boolean isMerge() {
        return merge;
    }
}
