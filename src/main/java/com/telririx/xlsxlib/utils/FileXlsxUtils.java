/*
 * Empties a directory tree depth first and keeps the top directory.
 */
package com.telririx.xlsxlib.utils;

import java.io.File;

/**
 * 表格文件工具类
 */
public class FileXlsxUtils {

    /**
     * 清空文件夹（递归删除其下的文件和子文件夹，文件夹本身保留）
     *
     * @param file 文件夹
     */
    public static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first because File.delete fails on a non-empty directory.
            if (f.isDirectory()) {
                deleteFile(f);
            }
            f.delete();
        }
    }
}
