/*
 * Wraps a Baidu LocationClient that starts with a high-accuracy default option. Callers register
 * listeners and then start and stop the client. setLocationOption swaps the option and stops a
 * running client without restarting it, so start must be called again afterwards.
 */
package com.android.lk.face.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：封装百度定位LocationClient
 */
public class LocationService {
    private LocationClient client;
    private LocationClientOption mOption;
    private LocationClientOption DIYoption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        // The default option is created once and cached, so later calls return the same object.
        client.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * 注册定位监听
     */
    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    /**
     * 注销定位监听
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * 设置定位参数，定位进行中时先停止
     */
    public void setLocationOption(LocationClientOption option) {
        if (client.isStarted()) {
            client.stop();
        }
        // Remembered so that getOption returns the option most recently applied.
        DIYoption = option;
        client.setLocOption(option);
    }

    /**
     * 默认定位参数：高精度(GPS和网络)
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        }
        return mOption;
    }

    /**
     * 自定义定位参数：最近一次setLocationOption设置的参数，未设置过时新建一份
     */
    public LocationClientOption getOption() {
        if (DIYoption == null) {
            // A fresh option made here is not applied to the client until it is passed to
            // setLocationOption.
            DIYoption = new LocationClientOption();
        }
        return DIYoption;
    }

    public void start() {
        // The isStarted checks make repeated start or stop calls do nothing.
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
