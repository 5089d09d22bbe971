/*
 * Holds application settings as a plain mutable bean. Each private field has a getter and setter
 * that store and return the value unchanged, with no checks and no derived values, so unset fields
 * keep Java's defaults: 0 for numbers and null for references. Nested settings sit in a
 * VerCodeBean and a TempUrlBean, and both are held by reference.
 */
package com.telririx.doclib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field changes it, and instances serialized before the change will no longer read
 * back.
 */
public class AppBean implements Serializable {

    private String wps_appid;//金山WPS key
    /**
     * This is an int rather than a boolean, so it reads 0 until a setter stores another value.
     */
    private int isCloud;// 是否启用云文档
    private String wps_redirect_uri;//金山WPS 连接
    private String wps_islogin_url;//登录连接
    /**
     * A long holds values beyond the int range; it stays 0 until set.
     */
    private long periodStamp;// 周期服务过期时间戳
    /**
     * Null until set; the setter stores the caller's list itself and the getter hands that same
     * list back, so changes made through either reference show up in the bean.
     */
    private List<Long>  customerStamp;
    private String baseUrl;
    private String wxPayUrl;//微信支付跳转页面
    private String mpId;
    private String customerUrl;
    private String repairTime;
    /**
     * Both ints are declared on one line and each starts at 0.
     */
    private int repair, mustUp;
    private String repairDesc, upDesc;
    /**
     * Null until set, so callers must check it before reading its fields.
     */
    private VerCodeBean vOneCode;
    private String temp_list_suffix;// 模板后缀
    private TempUrlBean temp;
    private String jsFontUrl;

    public String getJsFontUrl() {
        return jsFontUrl;
    }

    public void setJsFontUrl(String jsFontUrl) {
        this.jsFontUrl = jsFontUrl;
    }

    public TempUrlBean getTemp() {
        return temp;
    }

    public void setTemp(TempUrlBean temp) {
        this.temp = temp;
    }

    public List<Long>  getCustomerStamp() {
        return customerStamp;
    }

    public void setCustomerStamp(List<Long>  customerStamp) {
        this.customerStamp = customerStamp;
    }

    public String getWps_appid() {
        return wps_appid;
    }

    public void setWps_appid(String wps_appid) {
        this.wps_appid = wps_appid;
    }

    public int getIsCloud() {
        return isCloud;
    }

    public void setIsCloud(int isCloud) {
        this.isCloud = isCloud;
    }

    public String getWps_redirect_uri() {
        return wps_redirect_uri;
    }

    public void setWps_redirect_uri(String wps_redirect_uri) {
        this.wps_redirect_uri = wps_redirect_uri;
    }

    public String getWps_islogin_url() {
        return wps_islogin_url;
    }

    public void setWps_islogin_url(String wps_islogin_url) {
        this.wps_islogin_url = wps_islogin_url;
    }

    public long getPeriodStamp() {
        return periodStamp;
    }

    public void setPeriodStamp(long periodStamp) {
        this.periodStamp = periodStamp;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getWxPayUrl() {
        return wxPayUrl;
    }

    public void setWxPayUrl(String wxPayUrl) {
        this.wxPayUrl = wxPayUrl;
    }

    public String getTemp_list_suffix() {
        return temp_list_suffix;
    }

    public void setTemp_list_suffix(String temp_list_suffix) {
        this.temp_list_suffix = temp_list_suffix;
    }

    /**
     * The accessor keeps the field's lowercase first letter, so the property name derived from it
     * by JavaBeans rules is exactly vOneCode; renaming it changes what reflection-based mappers
     * look for.
     */
    public VerCodeBean getvOneCode() {
        return vOneCode;
    }

    public void setvOneCode(VerCodeBean vOneCode) {
        this.vOneCode = vOneCode;
    }

    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair) {
        this.repair = repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public int getMustUp() {
        return mustUp;
    }

    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public void setUpDesc(String upDesc) {
        this.upDesc = upDesc;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }
}
