/*
 * Forwards messages to android.util.Log behind one static on/off switch, which starts on. The
 * one-argument methods log under a shared application tag that starts as "Logs" and can be
 * replaced; the two-argument ones take their own tag.
 */
package com.android.ralvovan.lib.util;

import android.util.Log;

/**
 * 日志工具类：包装android.util.Log，可整体开关；单参数方法使用应用标签
 */
public class Logs {
    /**
     * Read on every call, so turning it off silences every method here from the next call on.
     */
    private static boolean sIsLogEnabled = true;
    private static String sApplicationTag = "Logs";

    public static void setLogEnabled(boolean isLogEnabled) {
        sIsLogEnabled = isLogEnabled;
    }

    public static void setApplicationTag(String applicationTag) {
        sApplicationTag = applicationTag;
    }

    public static void v(String msg) {
        if (sIsLogEnabled) {
            Log.v(sApplicationTag, msg);
        }
    }

    public static void d(String msg) {
        if (sIsLogEnabled) {
            Log.d(sApplicationTag, msg);
        }
    }

    public static void i(String msg) {
        if (sIsLogEnabled) {
            Log.i(sApplicationTag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sIsLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        if (sIsLogEnabled) {
            Log.e(sApplicationTag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sIsLogEnabled) {
            Log.e(tag, msg);
        }
    }
}
