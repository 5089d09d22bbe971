// 替代品: com.longtu.base 工具库不可获取，此为按调用方写的最小实现
package com.longtu.base.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    public static boolean isFolderExist(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).isDirectory();
    }

    public static boolean isFileExist(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).isFile();
    }

    /**
     * 创建路径所在的文件夹及其上级文件夹，取最后一个 "/" 之前的部分，
     * 所以 "a/b/" 创建 a/b，"a/b/c.txt" 也创建 a/b
     */
    public static boolean makeFolders(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        int end = path.lastIndexOf('/');
        if (end <= 0) {
            return false;
        }
        File folder = new File(path.substring(0, end));
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return makeFolders(path);
    }

    /**
     * 删除文件，或递归删除文件夹
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String from, String to) {
        File source = new File(from);
        if (!source.isFile()) {
            return false;
        }
        makeFolders(to);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 读取文件内容，文件不存在或读取失败时返回 null
     */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            char[] buffer = new char[8192];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                content.append(buffer, 0, len);
            }
            return content;
        } catch (IOException e) {
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 写入文件（UTF-8），上级文件夹不存在时先创建
     */
    public static boolean writeFile(String path, String content, boolean append) {
        if (content == null) {
            return false;
        }
        makeFolders(path);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
