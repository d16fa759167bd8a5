/*
 * Static file helpers that read a whole file as Base64 text, read a text file as newline-joined
 * lines, and save a Bitmap as a JPEG. Two public static fields hold directory paths for other code
 * to use.
 */
package com.android.ralvovan.lib.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {
    /**
     * 外部缓存目录，由FaceApp在启动时设置
     */
    public static String EXTERNAL_CACHE_DIR;
    /**
     * 临时文件目录
     */
    public static String EYE_TEMP_PATH;

    /**
     * 读取文件内容为Base64字符串；文件不可读时抛出IOException
     */
    public static String pathToBase64(String path) throws IOException {
        // The stream is opened before try, so a missing file throws FileNotFoundException with
        // nothing to close.
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // The whole file is buffered in memory, 8 KB at a time, before encoding.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // NO_WRAP yields one line with no inserted breaks, and the output is about 4/3 of the
            // input, so 3000 bytes become 4000 characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * 按行读取文本文件，行之间以换行分隔；文件不存在时内容为空
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        StringBuilder content = new StringBuilder();
        File file = new File(filePath);
        // A missing path or a directory returns the empty builder.
        if (!file.isFile()) {
            return content;
        }
        BufferedReader reader = null;
        try {
            // An unknown charsetName raises UnsupportedEncodingException, which is an IOException
            // and is rethrown below as a RuntimeException.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so "a\r\nb\n" comes back as "a\nb" with no
                // trailing newline.
                if (content.length() > 0) {
                    content.append("\n");
                }
                content.append(line);
            }
            return content;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将图片以JPEG格式写入文件，上级目录不存在时先创建
     *
     * @return 写入是否成功；bitmap为null时返回false
     */
    public static boolean writeBitmapToFile(String filePath, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, opening the stream below throws and the method
            // returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and compress returns false if encoding
            // fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
