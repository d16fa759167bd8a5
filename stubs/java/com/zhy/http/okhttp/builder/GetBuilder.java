// Stand-in for OkHttpUtils' GetBuilder (com.zhy.http.okhttp, not served here): a GET request with
// the parameters added to the URL's query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return new RequestCall(new Request.Builder().url(urlBuilder.build()).tag(tag).get().build());
    }
}
