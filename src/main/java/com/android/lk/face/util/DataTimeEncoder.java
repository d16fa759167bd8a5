package com.android.lk.face.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the login number for the dataTime field of the face image upload.
 */
public class DataTimeEncoder {

    /**
     * The UTF-8 bytes of the value in Base64, on one line.
     */
    public static String encode(String value) {
        // Example: "abc" gives "YWJj". A null value throws NullPointerException.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
