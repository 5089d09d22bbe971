/*
 * Builds time-based identifiers: keys that join a formatted date, random alphanumeric characters
 * and digits from the millisecond clock, plus a sheet name taken from a timestamp.
 */
package com.telririx.xlsxlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class KeyUtils {
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dformatter = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat dxformatter = new SimpleDateFormat("yyyyMMddHHmmss");
    public static String getXlsxKey(){
        String millisStr = String.valueOf(System.currentTimeMillis());
        // The key is laid out as yyyyMMdd, then 4 random characters, then the clock digits from
        // index 5 up to but not including the last one (7 digits for a 13-digit count), then 4
        // more random characters and ".json", 28 characters in all.
        return dformatter.format(new Date(System.currentTimeMillis())) + getRandomStr(4) + millisStr.substring(5,millisStr.length() -1) + getRandomStr(4)+".json";
    }

    public static String getXlsxName(){
        return "工作表"+dxformatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getKey(){
        String millisStr = String.valueOf(System.currentTimeMillis());
        // Uses the same layout as getXlsxKey, but the date is "yyyy-MM-dd" and there is no ".json"
        // suffix.
        return formatter.format(new Date(System.currentTimeMillis())) + getRandomStr(4) + millisStr.substring(5,millisStr.length() -1) + getRandomStr(4);
    }
    /**自动生成指定长度随机字符穿,[0-9][a-z][A-Z]*/
    public static String getRandomStr(int length){
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
        for(int i=0;i<length;i++){
            // nextInt(62) returns 0 to 61, which are exactly the indexes of the 62-character
            // alphabet.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
