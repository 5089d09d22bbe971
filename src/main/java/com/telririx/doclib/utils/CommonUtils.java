/*
 * Holds shared identifiers and integer codes as static fields. lcls, vcls and ANDROID are not
 * final, so any class can reassign them at runtime; lcls and vcls stay null until assigned.
 */
package com.telririx.doclib.utils;

public class CommonUtils {

    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String SOURCE = "Excel表格";
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String WPS_APP_ID = "YOUR_WPS_APP_ID";
    public final static String logoUrl = "https://static.example/logo.png";
    public final static String APPSUFFIX = "QQ";
    public final static String MPID = "YOUR_MP_ID";
    public static Class lcls;
    public static Class vcls;
    /**
     * QQTYPELOGIN to QQTYPEUNIONID run 0 to 2, while MOBILE and EMAIL start at 1, so the groups
     * overlap.
     */
    public final static int QQTYPELOGIN = 0;
    public final static int QQTYPEUSER = 1;
    public final static int QQTYPEUNIONID = 2;
    public final static int MOBILE = 1;
    public final static int EMAIL = 2;
    public static String ANDROID = "1";
}
