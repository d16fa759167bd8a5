/*
 * Lazily created single requester that runs GET and form POST calls through OkHttpUtils. Each call
 * carries the params and uses the Context as its tag. A StringCallback forwards results to the
 * LoadGsonHandler: onBefore calls onStart, onAfter calls onFinish, inProgress calls onProgress,
 * onError calls onFailure and onResponse calls onSuccess. The no-argument get and post only create
 * builders.
 */
package com.android.ralvovan.lib.util;

import android.content.Context;

import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class OkHttpRequestI implements HttpRequest {
    private static OkHttpRequestI mInstance = null;

    private OkHttpRequestI() {

    }

    public static OkHttpRequestI getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpRequestI();
        }
        return mInstance;
    }

    @Override
    public HttpRequest get(String url, Map params, final LoadGsonHandler handler, Context context) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        // Tagging with the Context lets HttpFactory.cancelByTag(context) cancel every request made
        // with that Context.
        builder.params(params).tag(context).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                handler.onStart();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                handler.onFinish();
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Only the progress value is passed on; the total count is dropped.
                handler.onProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The failure code is the Call's text, or an empty string when there is no Call,
                // rather than an HTTP status. The message is the exception's message.
                handler.onFailure(call == null ? "" : call.toString(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                // A handler whose mType is String.class gets the raw body, and any other type is
                // parsed by GsonUtil into that type first.
                if (handler.mType == String.class) {
                    handler.onSuccess(response);
                } else
                    handler.onSuccess(GsonUtil.getInstance().gsonToEntity(response, handler.mType));
            }
        });
        // Returns as soon as the call is handed to OkHttpUtils, and results reach only the
        // handler.
        return this;
    }

    @Override
    public HttpRequest post(String url, Map params, final LoadGsonHandler handler, Context context) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        // Uses the same callback mapping as get, but sends the params as a form POST.
        RequestCall call = builder.params(params).tag(context).build();
        call.execute(
                new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        handler.onStart();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        handler.onFinish();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        handler.onProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        handler.onFailure(call == null ? "" : call.toString(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (handler.mType == String.class) {
                            handler.onSuccess(response);
                        } else
                            handler.onSuccess(GsonUtil.getInstance().gsonToEntity(response, handler.mType));
                    }
                });
        return this;
    }

    @Override
    public com.android.ralvovan.lib.http.GetBuilder get() {
        return new com.android.ralvovan.lib.http.GetBuilder();
    }

    @Override
    public com.android.ralvovan.lib.http.PostFormBuilder post() {
        return new com.android.ralvovan.lib.http.PostFormBuilder();
    }
}
