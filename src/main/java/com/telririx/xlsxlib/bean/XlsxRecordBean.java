package com.telririx.xlsxlib.bean;

/**
 * 文档统计
 */
public class XlsxRecordBean {
}
