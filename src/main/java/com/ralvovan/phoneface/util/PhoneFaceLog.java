package com.ralvovan.phoneface.util;

import com.ralvovan.common.Logger;

/**
 * Log of the face check's caller, through the common Logger.
 */
public class PhoneFaceLog {

    public static void log(String tag, String msg) {
        // Info level, unlike ActionLog's debug.
        Logger.i(tag, msg);
    }
}
