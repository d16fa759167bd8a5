/*
 * Reads and writes app-private SharedPreferences files by name. put stores String and Integer
 * values, get reads only Integer values, and getString reads strings.
 */
package com.android.lk.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，file为偏好文件名
 */
public class SPUtil {

    /**
     * 按值的类型保存：String或Integer
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            // Values of any other type are skipped, although apply still runs with no change.
            editor.putInt(key, (Integer) value);
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 读取Integer值；没有保存过时返回默认值
     */
    public static Object get(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // A default that is not an Integer, including null, returns null without reading anything.
        return null;
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
