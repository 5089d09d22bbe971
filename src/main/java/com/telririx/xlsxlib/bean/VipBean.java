package com.telririx.xlsxlib.bean;

/**
 * 会员信息
 */
public class VipBean {
}
