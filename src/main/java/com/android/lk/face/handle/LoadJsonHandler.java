/*
 * Default LoadDataHandler for JSONObject results. Every callback is empty except onFailure, which
 * logs the error id and message, so subclasses override only the callbacks they need.
 */
package com.android.lk.face.handle;

import com.android.ralvovan.lib.util.Logs;

import org.json.JSONObject;

public class LoadJsonHandler implements LoadDataHandler<JSONObject> {


    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCaches(JSONObject data) {

    }

    @Override
    public void onSuccess(JSONObject data) {

    }

    @Override
    public void onFailure(String error, String message) {
        Logs.d("error:" + error + " message:" + message);
    }

    @Override
    public void onFinish() {

    }

    public void onProgress(long byteWritten, long totalSize) {

    }
}
