// 替代品: com.longtu.base 工具库不可获取，此为按调用方写的最小实现
package com.longtu.base.util;

public class StringUtils {

    /**
     * null 或长度为 0 时为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
