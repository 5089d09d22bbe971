/*
 * Groups nine int values in one mutable bean, each with a plain getter and setter that store and
 * return the value unchanged, so every field reads 0 until it is set.
 */
package com.telririx.doclib.bean;

public class VerCodeBean {
    /**
     * The accessors are written by hand, so a new field added here needs its own getter and setter
     * below.
     */
    private int op, bd, vo, mi, hw, hr, qq, code, v360;

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getVo() {
        return vo;
    }

    public void setVo(int vo) {
        this.vo = vo;
    }

    public int getMi() {
        return mi;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

    public int getHw() {
        return hw;
    }

    public void setHw(int hw) {
        this.hw = hw;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getV360() {
        return v360;
    }

    public void setV360(int v360) {
        this.v360 = v360;
    }
}
