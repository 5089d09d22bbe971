/*
 * Response holder for template details: a state code and a nested data object carrying the
 * template file address, exposed through getters only.
 */
package com.telririx.xlsxlib.bean;

/**
 * 模板详情
 */
public class TemplateDetailsBean {
    private int stateCode;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 模板文件地址
         */
        private String fileUrl;

        public String getFileUrl() {
            return fileUrl;
        }
    }
}
