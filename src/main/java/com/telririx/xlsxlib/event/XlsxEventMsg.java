/*
 * EventBus payload for table changes: a type code, the table id, a save flag and, for updates, the
 * sheet data. BaseApplication stores 8001 payloads using the data and save flag. BaseHomeActivity
 * maps each code to a UI hook using only the id.
 */
package com.telririx.xlsxlib.event;

import com.telririx.xlsxlib.web.data.XlsxData;

/**
 * 表格事件
 * 8001:表格数据更新 8002:表格保存完成 8003:删除 8004:移动 8005:恢复
 */
public class XlsxEventMsg {
    private int type;
    private long xlsxId;
    /**
     * 是否为保存
     */
    private boolean save;
    private XlsxData xlsxData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getXlsxId() {
        return xlsxId;
    }

    public void setXlsxId(long xlsxId) {
        this.xlsxId = xlsxId;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public XlsxData getXlsxData() {
        return xlsxData;
    }

    public void setXlsxData(XlsxData xlsxData) {
        this.xlsxData = xlsxData;
    }
}
