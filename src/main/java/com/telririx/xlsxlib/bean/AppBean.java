/*
 * Carries the app configuration as a plain bean with one getter and one setter per field, none of
 * which validate or convert values. Because the class is Serializable, an instance can be passed
 * whole through Java serialization, for example as an Intent extra.
 */
package com.telririx.xlsxlib.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes that value and makes previously serialized instances unreadable.
 */
public class AppBean implements Serializable {

    /**
     * 后台接口更新时间戳
     */
    private long periodStamp;
    /**
     * 基础url
     */
    private String baseUrl;
    private String wxPayUrl;
    /**
     * 模板列表小标识
     */
    private String temp_list_suffix;
    private String mpId;
    /**
     * v1Code, repair and mustUp are plain ints that stay 0 when never set. The class gives no
     * meaning to any particular value.
     */
    private int v1Code;

    /**
     * 维护
     */
    private int repair;
    /**
     * 维护备注
     */
    private String repairDesc;
    /**
     * 维护时间
     */
    private String repairTime;

    /**
     * 是否强制更新
     */
    private int mustUp;
    /**
     * 更新备注
     */
    private String upDesc;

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

    public int getV1Code() {
        return v1Code;
    }

    public void setV1Code(int v1Code) {
        this.v1Code = v1Code;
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
}
