/*
 * Adapter for JSONObject results where every callback does nothing, except onFailure, which logs
 * the code and message. onProgress is an extra hook that subclasses can override.
 */
package com.android.ralvovan.lib.handle;

import com.android.ralvovan.lib.util.Logs;

import org.json.JSONObject;

public class LoadJsonHandler implements LoadDataHandler<JSONObject>{

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCaches(JSONObject body) {

    }

    @Override
    public void onSuccess(JSONObject body) {

    }

    @Override
    public void onFailure(String code, String message) {
        Logs.d("error:"+code+" message:"+message);
    }

    @Override
    public void onFinish() {

    }

    public void onProgress(long currentCount, long totalCount){

    }
}
