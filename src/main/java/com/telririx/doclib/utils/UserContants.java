/*
 * Holds app-wide static state (version numbers, the current user, cached lists and login tags)
 * that callers read and assign directly. The object fields stay null until something assigns them.
 */
package com.telririx.doclib.utils;

import com.telririx.doclib.bean.AppBean;
import com.telririx.doclib.bean.CategoryBean;
import com.telririx.doclib.bean.UserBean;
import com.telririx.doclib.bean.VipBean;

import java.util.List;

public class UserContants {
    public static String appVer = "1.1.5";// APP主版本
    /**
     * Mutable, unlike initVerCode; its starting value 115 matches the default of
     * SharedUtils.getVersion.
     */
    public static int verCode = 115;// APP子版本
    public static final int initVerCode = 115;
    public static final String orderWay = "recommendTime";
    public static final String defalutAvatarUrl = "http://img.zeta.example/ico_share_logo.png";

    public static UserBean userBean;
    public static List<VipBean> listVips;
    public static List<CategoryBean> listCates;
    public static AppBean appBean;

    public static String wxCode;//登录code值
    public static int wxErrCode;//登录返回值



    /**
     * QQ登录
     */
    public static final String QQ = "qq";
    /**
     * 微信登录
     */
    public static final String WX = "wx";

    public static final String ProjectName = "xlsxone";

}
