package com.telririx.xlsxlib.bean;

/**
 * 生成订单
 */
public class OrderCreateBean {
}
