/*
 * The same chained setters for a POST form request, each storing into the inherited fields and
 * returning this as a PostFormBuilder.
 */
package com.android.ralvovan.lib.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST表单请求构建
 */
public class PostFormBuilder extends RequestBuilder {

    @Override
    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        // Replaces any params added earlier and keeps the given map, which addParams then changes;
        // an unmodifiable map makes put throw.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            // The map is created lazily and keeps insertion order, and adding a key twice keeps
            // the last value.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
