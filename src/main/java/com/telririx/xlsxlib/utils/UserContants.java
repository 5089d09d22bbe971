/*
 * Static holders for the current user bean, VIP list, app bean and two wx fields, plus a fixed
 * project name, avatar URL, sort field and platform tags.
 */
package com.telririx.xlsxlib.utils;

import com.telririx.xlsxlib.bean.AppBean;
import com.telririx.xlsxlib.bean.UserBean;
import com.telririx.xlsxlib.bean.VipBean;

import java.util.List;

public class UserContants {
    public static UserBean userBean;

    public static final String ProjectName = "xlsxone";

    public static final String defalutAvatarUrl = "http://img.sheets.example/ico_share_logo.png";

    public static List<VipBean> listVips;

    /**
     * initVerCode is a compile-time constant, so it is inlined here and verCode starts at 1 even
     * though initVerCode is declared later.
     */
    public static int verCode = UserContants.initVerCode;

    public static AppBean appBean;

    public static final String orderWay = "recommendTime";

    public static final String QQ = "qq";

    public static final String WX = "wx";

    public static final int initVerCode = 1;

    public static String wxCode;

    public static int wxErrCode;

}
