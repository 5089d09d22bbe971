package com.telririx.xlsxlib.web.data;

import java.util.List;

/**
 * 工作表数据
 */
public class SheetData {
    private String name; //工作表名称
    private String index; //工作表索引
    private int order; //工作表顺序
    private int status; //是否为当前激活的工作表 1:激活
    private List<CellData> celldata; //单元格数据
    private ConfigData config; //工作表配置（合并、边框、行高、列宽）

    public List<CellData> getCelldata() {
        return celldata;
    }
}
