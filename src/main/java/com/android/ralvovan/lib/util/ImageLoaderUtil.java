/*
 * Wraps the global Universal Image Loader. A static configuration is stored first and applied by
 * init. displayImage always goes through ImageLoader.getInstance(), so init must have run before
 * any image is shown.
 */
package com.android.ralvovan.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader封装：先setConfiguration，再getInstance().init(context)
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil mInstance;
    private static ImageLoaderConfiguration sConfiguration;

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil();
        }
        return mInstance;
    }

    public static void setConfiguration(ImageLoaderConfiguration configuration) {
        sConfiguration = configuration;
    }

    /**
     * 用setConfiguration设置的配置初始化ImageLoader
     */
    public void init(Context context) {
        // Passes whatever setConfiguration stored, so calling init before setConfiguration passes
        // null.
        ImageLoader.getInstance().init(sConfiguration);
    }

    /**
     * 不使用内存和磁盘缓存的显示选项
     */
    public static DisplayImageOptions getNoCacheOptions() {
        // Builds a new options object on each call. RGB_565 uses 2 bytes per pixel instead of the
        // 4 used by ARGB_8888, so a 1000x1000 image takes 2 MB rather than 4 MB.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
