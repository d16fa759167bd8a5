/*
 * Reads the screen's pixel size from the context's resource display metrics.
 */
package com.android.ralvovan.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具类
 */
public class MeasureUtil {

    /**
     * 屏幕尺寸(px)：[0]宽，[1]高
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A new two-element array on each call, so callers may change it freely.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
