package com.telririx.xlsxlib.bean;

/**
 * 支付状态
 */
public class OrderStatusBean {
}
