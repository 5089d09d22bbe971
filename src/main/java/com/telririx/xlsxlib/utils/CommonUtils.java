/*
 * Holds app-wide constants: QQ login result codes, platform app IDs, a contact-type code pair and
 * a few mutable static values.
 */
package com.telririx.xlsxlib.utils;

public class CommonUtils {
    public static Class vcls;
    public static Class lcls;

    /**
     * QQTYPE codes 0, 1 and 2 are distinct login states; MOBILE (1) and EMAIL (2) form a separate
     * code set.
     */
    public static final int QQTYPELOGIN=0;//刚刚登录

    public static final int QQTYPEUSER=1;//已有账号

    public static final int QQTYPEUNIONID=2;//登录不成功,unionid弹窗绑定手机号或邮箱

    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";

    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    public static final String APPSUFFIX = "360";

    public static String ANDROID = "1";

    public static final int MOBILE=1;

    public static final int EMAIL=2;

    public static final String MPID = "MP_ID_PLACEHOLDER";
}
