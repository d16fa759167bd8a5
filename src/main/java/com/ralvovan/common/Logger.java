package com.ralvovan.common;

import com.meldavik.utils.Logs;

/**
 * The face check's log: the same android.util.Log wrapper as the SDK's Logs (d, i, e under the
 * caller's tag), plus the debug/info names the camera code uses.
 */
public class Logger extends Logs {

    /**
     * Same as d(tag, msg), so a null msg is logged as "null".
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }
}
