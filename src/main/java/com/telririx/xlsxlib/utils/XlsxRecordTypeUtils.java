/*
 * Lowercase string tags for record types: create, update, share, import, delete, recovery and
 * history.
 */
package com.telririx.xlsxlib.utils;

public class XlsxRecordTypeUtils {
    public static final String CREATE="create";

    public static final String UPDATE="update";

    public static final String SHARE="share";

    public static final String IMPORT="import";

    public static final String DELETE="delete";

    public static final String RECOVERY="recovery";

    public static final String HISTORY="history";
}
