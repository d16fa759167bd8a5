/*
 * Creates directories and writes UTF-8 text files, reporting success as a boolean and logging
 * write errors instead of throwing them.
 */
package com.meldavik.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 创建目录（含上级目录）
     *
     * @return 目录已存在或创建成功
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 写入文本文件（覆盖），上级目录不存在时先创建
     */
    public static boolean writeFile(String path, String content) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // The result is ignored; a directory that could not be made surfaces as an IOException
            // from FileOutputStream, and writeFile then returns false.
            makeDirs(parent.getPath());
        }
        // try-with-resources closes, and so flushes, the writer; an error on close also lands in
        // the catch.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            Logs.e(TAG, "写文件失败 " + path, e);
            return false;
        }
    }
}
