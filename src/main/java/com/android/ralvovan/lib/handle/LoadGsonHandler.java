/*
 * Base callback that gives onStart, onLoadCaches, onFinish and onProgress empty bodies and records
 * the runtime type of T for parsing.
 */
package com.android.ralvovan.lib.handle;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求回调：mType为子类给出的T的实际类型，String时直接回调响应体，否则用Gson解析为mType
 */
public abstract class LoadGsonHandler<T> implements LoadDataHandler<T> {
    public Type mType;

    /**
     * Requires a direct subclass that names T: new LoadGsonHandler<NoticeBean>() {} sets mType to
     * NoticeBean.class, while a raw subclass fails the cast.
     */
    public LoadGsonHandler() {
        // 子类(new LoadGsonHandler<T>() {...})的泛型父类中T的实际类型
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCaches(T body) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * 进度，0到1之间
     */
    public void onProgress(float progress) {

    }
}
