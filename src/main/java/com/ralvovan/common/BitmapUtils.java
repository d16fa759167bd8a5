package com.ralvovan.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Image bytes to Bitmap and back (JPEG).
 */
public class BitmapUtils {

    /**
     * Null when the bytes are not an image.
     */
    public static Bitmap decode(byte[] data) {
        // data must not be null, because its length is read before decoding.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The bitmap as JPEG at the given quality (0-100).
     */
    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream needs no closing, and its bytes stay available after compress.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
