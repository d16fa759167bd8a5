/*
 * Parses a JSON string into the given class with one Gson that all callers share.
 */
package com.android.lk.face.utils;

import com.google.gson.Gson;

/**
 * Gson工具类
 */
public class GsonUtils {
    private static Gson gson = new Gson();

    /**
     * json字符串转为对象
     */
    public static <T> T json2Bean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
