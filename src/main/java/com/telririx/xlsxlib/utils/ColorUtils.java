/*
 * Turns a CSS-style colour string such as "rgb(255, 0, 16)" or "rgba(...)" into an uppercase
 * "#RRGGBB" string. getTextColor strips the function wrapper, splits the rest on commas and passes
 * the first three integers to convertRGBToHex, which builds two hex digits per channel by hand.
 */
package com.telririx.xlsxlib.utils;

/**
 * 颜色工具类,将rgb/rgba颜色字符串转化为十六进制颜色
 */
public class ColorUtils {

    /**
     * 获取字体颜色，首先判断字体是用什么颜色表示的，分别获取rgb的值,然后将rgb的值拼成完整的字体颜色信息
     *
     * @param color rgb值
     * @return 大写的十六进制颜色,无法解析时返回空字符串
     */
    public static String getTextColor(String color) {
        color = color.trim();
        String r = null;
        String g = null;
        String b = null;
        String a = null;
        // An "rgba(" prefix is removed along with the closing parenthesis: 5 leading characters
        // and 1 trailing character. The remaining text no longer contains "rgb", so the next check
        // is skipped.
        if (color.indexOf("rgba") > -1) {
            color = color.substring(5, color.length() - 1);
        }
        // Only an "rgb(" input reaches this branch: 4 leading characters and the final ")" are
        // dropped, so "rgb(255, 0, 16)" becomes "255, 0, 16". Input with neither prefix is split
        // as it is.
        if (color.indexOf("rgb") > -1) {
            color = color.substring(4, color.length() - 1);
        }

        String[] rgba = color.split(",");
        // Only the first four comma parts are kept, and each is trimmed so that " 0" parses as 0.
        for (int i = 0; i < rgba.length; i++) {
            if (i == 0) {
                r = rgba[i].trim();
            } else if (i == 1) {
                g = rgba[i].trim();
            } else if (i == 2) {
                b = rgba[i].trim();
            } else if (i == 3) {
                a = rgba[i].trim();
            }
        }
        // Fewer than three parts, such as "#FFF", leave g or b null and the method returns "".
        // Three parts that are not decimal integers make Integer.parseInt throw
        // NumberFormatException.
        if (r != null && g != null && b != null) {
            String rgbToHex = convertRGBToHex(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
            return rgbToHex.toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * 将RGB值转化为颜色信息
     *
     * @param red   红色分量
     * @param green 绿色分量
     * @param blue  蓝色分量
     * @return 以#开头的十六进制颜色
     */
    public static String convertRGBToHex(int red, int green, int blue) {

        // Each channel is split into a high digit (value / 16) and a low digit (value % 16), and
        // 10 to 15 map to A to F. For 200 that gives 12 and 8, so "C8". Only values 0 to 255 give
        // two digits: 256 yields 16 and 0, which is written as "160".
        String redHex = "0", greenHex = "0", blueHex = "0";

        int one = red / 16, two = red % 16;
        if (one == 10) {
            redHex = "A";
        } else if (one == 11) {
            redHex = "B";
        } else if (one == 12) {
            redHex = "C";
        } else if (one == 13) {
            redHex = "D";
        } else if (one == 14) {
            redHex = "E";
        } else if (one == 15) {
            redHex = "F";
        } else {
            redHex = String.valueOf(one);
        }
        if (two == 10) {
            redHex += "A";
        } else if (two == 11) {
            redHex += "B";
        } else if (two == 12) {
            redHex += "C";
        } else if (two == 13) {
            redHex += "D";
        } else if (two == 14) {
            redHex += "E";
        } else if (two == 15) {
            redHex += "F";
        } else {
            redHex += String.valueOf(two);
        }

        one = green / 16;
        two = green % 16;
        if (one == 10) {
            greenHex = "A";
        } else if (one == 11) {
            greenHex = "B";
        } else if (one == 12) {
            greenHex = "C";
        } else if (one == 13) {
            greenHex = "D";
        } else if (one == 14) {
            greenHex = "E";
        } else if (one == 15) {
            greenHex = "F";
        } else {
            greenHex = String.valueOf(one);
        }
        if (two == 10) {
            greenHex += "A";
        } else if (two == 11) {
            greenHex += "B";
        } else if (two == 12) {
            greenHex += "C";
        } else if (two == 13) {
            greenHex += "D";
        } else if (two == 14) {
            greenHex += "E";
        } else if (two == 15) {
            greenHex += "F";
        } else {
            greenHex += String.valueOf(two);
        }

        one = blue / 16;
        two = blue % 16;

        if (one == 10) {
            blueHex = "A";
        } else if (one == 11) {
            blueHex = "B";
        } else if (one == 12) {
            blueHex = "C";
        } else if (one == 13) {
            blueHex = "D";
        } else if (one == 14) {
            blueHex = "E";
        } else if (one == 15) {
            blueHex = "F";
        } else {
            blueHex = String.valueOf(one);
        }
        if (two == 10) {
            blueHex += "A";
        } else if (two == 11) {
            blueHex += "B";
        } else if (two == 12) {
            blueHex += "C";
        } else if (two == 13) {
            blueHex += "D";
        } else if (two == 14) {
            blueHex += "E";
        } else if (two == 15) {
            blueHex += "F";
        } else {
            blueHex += String.valueOf(two);
        }

        // For example, (255, 0, 16) gives "FF", "00" and "10", so the result is "#FF0010".
        return "#" + redHex + greenHex + blueHex;
    }
}
