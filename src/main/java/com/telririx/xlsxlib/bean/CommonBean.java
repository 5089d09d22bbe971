package com.telririx.xlsxlib.bean;

/**
 * 通用返回
 */
public class CommonBean {
}
