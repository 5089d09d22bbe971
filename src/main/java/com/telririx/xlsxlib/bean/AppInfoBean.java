package com.telririx.xlsxlib.bean;

/**
 * 服务配置
 */
public class AppInfoBean {
}
