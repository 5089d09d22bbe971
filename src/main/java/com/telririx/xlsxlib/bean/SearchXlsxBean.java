/*
 * Plain holder for one search hit: a table's ID, title and update time plus a text describing its
 * content, with a getter and setter for each field.
 */
package com.telririx.xlsxlib.bean;

/**
 * 搜索结果（表格与其描述）
 */
public class SearchXlsxBean {
    private long ID;
    private String title;
    private long updateTime;
    /**
     * 表格内容描述
     */
    private String describe;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
