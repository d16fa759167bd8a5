package com.ralvovan.phoneface.util;

import com.ralvovan.common.Logger;

/**
 * Log of the prompted actions, through the common Logger.
 */
public class ActionLog {

    public static void d(String tag, String msg) {
        // Debug level; the tag names the caller.
        Logger.d(tag, msg);
    }
}
