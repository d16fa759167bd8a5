/*
 * Static pass-throughs to android.util.Log at debug, info, warn and error level, under the
 * caller's tag.
 */
package com.meldavik.utils;

import android.util.Log;

/**
 * 日志输出，交给android.util.Log
 */
public class Logs {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log never receives a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
