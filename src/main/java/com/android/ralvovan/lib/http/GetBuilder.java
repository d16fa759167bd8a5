/*
 * Chained setters for a GET request that write the inherited url, tag, headers and params fields
 * and return this as a GetBuilder, so calls can be chained.
 */
package com.android.ralvovan.lib.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET请求构建
 */
public class GetBuilder extends RequestBuilder {

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder headers(Map<String, String> headers) {
        // Keeps the caller's map itself, so later addHeader calls write into that map, and any
        // entries added before are discarded.
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            // The map is created on first use, LinkedHashMap keeps insertion order, and a repeated
            // key overwrites its value.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
