/*
 * Hands out the shared OkHttp-backed requester and cancels calls by tag. That requester tags each
 * call with the Context it was given.
 */
package com.android.ralvovan.lib.util;

import com.android.ralvovan.lib.base.HttpRequest;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Http请求工厂类
 */
public class HttpFactory {
    public static HttpRequest getHttpRequest() {
        return OkHttpRequestI.getInstance();
    }

    public static void cancelByTag(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
