package com.telririx.xlsxlib.bean;

/**
 * 小程序登录
 */
public class UserSessionBean {
}
