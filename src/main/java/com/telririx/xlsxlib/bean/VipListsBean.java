package com.telririx.xlsxlib.bean;

/**
 * 会员信息列表
 */
public class VipListsBean {
}
