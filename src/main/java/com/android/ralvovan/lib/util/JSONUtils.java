/*
 * Wraps org.json reads so that none of them throws: a string that fails to parse becomes an empty
 * JSONObject, and an absent or unreadable key yields the caller's default. The String overloads
 * parse first and then delegate to the JSONObject overloads, so with a bad string every key gives
 * its default.
 */
package com.android.ralvovan.lib.util;

import org.json.JSONObject;

/**
 * JSON工具类：解析失败返回空JSONObject，取值失败返回默认值
 */
public class JSONUtils {

    public static JSONObject parseStringToJson(String json) {
        try {
            // Any exception from parsing ends in an empty object rather than null, so callers can
            // chain the getters below without a null check.
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            // getString throws for an absent key, and a null jsonObject throws on the call itself;
            // both cases return defaultValue.
            return jsonObject.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getString(String json, String key, String defaultValue) {
        return getString(parseStringToJson(json), key, defaultValue);
    }

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        return getInt(parseStringToJson(json), key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
