/*
 * Provides file helpers: ordering a file list, formatting a file's size as KB or MB, and parsing a
 * "yyyy/MM/dd" day into epoch milliseconds with shared static formatters.
 */
package com.telririx.xlsxlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FormatUtils {

    public static SimpleDateFormat xdateformat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static DateFormat dateformat= new SimpleDateFormat("yyyy/MM/dd");

    public static void sortFiles(List<File> files){
        if (files == null){
            return;
        }
        // Sorts in place, with directories before files. Ties fall back to case-sensitive
        // String.compareTo on names, so "B" sorts before "a". A null list is left unchanged.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if(o1.isDirectory() && o2.isFile())
                    return -1;
                if(o1.isFile() && o2.isDirectory())
                    return 1;

                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    private static DecimalFormat df = new DecimalFormat("###.0");
    public static String getFileSizes(File f) throws Exception{
        long s = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            // The byte count comes from available() on a new stream. A missing file is created
            // instead and counts as 0 bytes.
            s = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            System.out.println("文件不存在");
        }
        double mb = Double.valueOf(s)/ 1024 / 1024;
        // Sizes above 1 MB are shown in MB, all others in KB, using the pattern "###.0". So
        // 1,572,864 bytes gives "1.5MB", and 512 bytes gives ".5KB" because the pattern forces no
        // leading zero.
        if (mb > 1) {
            return df.format(Double.valueOf(s) / 1024 / 1024) + "MB";
        } else {
            return df.format(Double.valueOf(s) / 1024) + "KB";
        }

    }

    public static long dayToStamp(String date){
        try {
            // Returns midnight in the default time zone, in milliseconds; text that cannot be
            // parsed returns 0.
            return dateformat.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
