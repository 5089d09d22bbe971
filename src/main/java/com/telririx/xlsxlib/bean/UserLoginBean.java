package com.telririx.xlsxlib.bean;

/**
 * 用户登录
 */
public class UserLoginBean {
}
