package com.telririx.xlsxlib.utils;

public class VipUtils{
    /**
     * Codes are one or two letters, and TEMP is "TP"; keep every code distinct.
     */
    public static final String SHARE="S";

    public static final String TIPS="T";

    public static final String HISTORY="H";

    public static final String IMPORT="I";

    public static final String TEMP="TP";
}
