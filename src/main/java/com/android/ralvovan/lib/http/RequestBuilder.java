/*
 * Base for fluent request builders that hold a url, tag, headers and params. Each setter returns a
 * RequestBuilder, so calls can be chained.
 */
package com.android.ralvovan.lib.http;

import java.util.Map;

public abstract class RequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;


    public abstract RequestBuilder url(String url);

    public abstract RequestBuilder tag(Object tag);

    public abstract RequestBuilder headers(Map<String, String> headers);

    public abstract RequestBuilder addHeader(String key, String val);

    public abstract RequestBuilder params(Map<String, String> params);

    public abstract RequestBuilder addParams(String key, String val);
}
