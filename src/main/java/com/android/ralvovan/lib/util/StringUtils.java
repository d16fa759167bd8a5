/*
 * String checks that accept null: equality, blankness and length.
 */
package com.android.ralvovan.lib.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 两个字符串是否相同，两者都为null时也相同
     */
    public static boolean isEquals(String actual, String expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }

    /**
     * null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim removes leading and trailing characters up to U+0020, so " \t " counts as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * null的长度为0
     */
    public static int length(CharSequence str) {
        return str == null ? 0 : str.length();
    }
}
