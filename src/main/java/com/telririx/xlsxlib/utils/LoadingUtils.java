/*
 * Integer codes 0 to 3 for loading modes: none, submit, page, and submit with title.
 */
package com.telririx.xlsxlib.utils;

public class LoadingUtils {
    public static final int NOLOAD=0;

    public static final int SUBMITLOAD=1;

    public static final int PAGELOAD=2;

    public static final int SUBMITTITLELOAD=3;
}
