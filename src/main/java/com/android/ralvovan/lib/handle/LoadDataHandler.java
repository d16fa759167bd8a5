/*
 * Callbacks for a load: start, a cached body, success, failure with code and message, and finish.
 */
package com.android.ralvovan.lib.handle;

public interface LoadDataHandler<T> {
     void onStart();
    /**
     * 读取到缓存
     */
     void onLoadCaches(T body);
     void onSuccess(T body);
     void onFailure(String code, String message);
     void onFinish();
}
