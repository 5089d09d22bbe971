/*
 * Converts "yyyy-MM-dd HH:mm:ss" text to Unix seconds and formats second-based timestamps in
 * several patterns. Every conversion goes through shared static SimpleDateFormat instances in the
 * default time zone.
 */
package com.telririx.xlsxlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat OCRDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    private static SimpleDateFormat historyOcrDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    /*
     * 将时间转换为时间戳
     */
    public static long dateToTimestamp(String s) {
        try {
            // Milliseconds are divided by 1000, so the result is in seconds, unlike
            // FormatUtils.dayToStamp, which returns milliseconds. Text that cannot be parsed gives
            // 0.
            return simpleDateFormat.parse(s).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getCurrentTime(){
        return System.currentTimeMillis()/1000;
    }

    /*
     * 将时间戳转换为时间
     */
    public static String getOcrDate(long timeStamp) {
        // Every formatter here takes seconds and multiplies them by 1000, so passing milliseconds
        // would give a time far in the future.
        return historyOcrDateFormat.format(new Date(timeStamp*1000));
    }

    /*
     * 获取当前时间
     */
    public static String getCurrentDate() {
        // Uses the pattern yyyyMMddHHmm: minute precision with no separators.
        return OCRDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /*
     * 将时间戳转换为日期
     */
    public static String timeToDate(long time) {
        return DateFormat.format(new Date(time * 1000));
    }

    /*
     * 将时间戳转换为时间
     */
    public static String timestampToDate(long timestamp) {
        return simpleDateFormat.format(new Date(timestamp * 1000));
    }
}
