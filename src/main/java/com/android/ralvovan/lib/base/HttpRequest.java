/*
 * Contract for HTTP calls. get and post with a url, params, handler and Context start a request
 * and return the requester, while the no-argument forms return request builders.
 */
package com.android.ralvovan.lib.base;

import android.content.Context;

import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.android.ralvovan.lib.http.GetBuilder;
import com.android.ralvovan.lib.http.PostFormBuilder;

import java.util.Map;

public interface HttpRequest {
    public HttpRequest get(String url, Map params, LoadGsonHandler loadHandler, Context context);
    public HttpRequest post(String url, Map params, LoadGsonHandler loadHandler, Context context);
    public GetBuilder get();
    public PostFormBuilder post();
}
