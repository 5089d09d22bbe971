package com.telririx.xlsxlib.bean;

/**
 * 模板列表
 */
public class TemplateListsBean {
}
