package com.android.lk.face.handle;

/**
 * These are callbacks for a single load. Errors arrive as a string id plus a message rather than
 * an exception.
 */
public interface LoadDataHandler<T>  {

    /**
     * 开始调用
     */
    public abstract void onStart();

    /**
     * 从缓存中加载数据返回
     * @param data 返回数据
     */
    public abstract void onLoadCaches(T data);

    /**
     * 调用成功返回
     * @param data 返回数据
     */

    public abstract void onSuccess(T data);

    /**
     * 调用失败返回
     * @param error 错误ID
     * @param message 错误内容
     */
    public abstract void onFailure(String error, String message);

    /**
     * 调用结束
     */
    void onFinish();
}
