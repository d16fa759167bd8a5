/*
 * A lazily created holder for one Gson that can parse JSON into any Type, including generic types.
 */
package com.android.ralvovan.lib.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson单例
 */
public class GsonUtil {
    private static GsonUtil mInstance;
    private Gson mGson;

    private GsonUtil() {
        mGson = new Gson();
    }

    public static GsonUtil getInstance() {
        if (mInstance == null) {
            mInstance = new GsonUtil();
        }
        return mInstance;
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * json转为type类型的对象
     */
    public <T> T gsonToEntity(String json, Type type) {
        // T comes from the caller's assignment, so a Type that does not match it fails there with
        // ClassCastException.
        return mGson.fromJson(json, type);
    }
}
