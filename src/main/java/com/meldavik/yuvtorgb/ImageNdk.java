package com.meldavik.yuvtorgb;

/**
 * 图像格式转换：NV21转BGR24（带旋转），BGR24与RGB24互转
 */
public class ImageNdk {

    /**
     * Converts an NV21 frame (full-size Y plane, then interleaved V and U samples for each 2x2
     * block) to BGR24 (BT.601, video range), turned clockwise by rotation degrees: 90, 180 or 270
     * (any other value leaves it upright). wh holds the frame's width and height; for 90 and 270
     * they are swapped to the output's.
     */
    public static void nativeNV21ToBGR24(byte[] nv21, byte[] bgr, int[] wh, int rotation) {
        int width = wh[0];
        int height = wh[1];
        // Size of the Y plane, where the VU data starts; for example, 640x480 gives 307200.
        int frameSize = width * height;
        int outWidth = (rotation == 90 || rotation == 270) ? height : width;
        for (int y = 0; y < height; y++) {
            // One VU row of width bytes serves two image rows.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int c = (nv21[y * width + x] & 0xff) - 16;
                // x & ~1 points at the pair shared by columns x and x+1. In NV21, V comes first,
                // then U.
                int uv = uvRow + (x & ~1);
                int e = (nv21[uv] & 0xff) - 128;
                int d = (nv21[uv + 1] & 0xff) - 128;
                // Luma below 16 is clamped to black before scaling.
                if (c < 0) c = 0;
                // BT.601 coefficients scaled by 256, with 128 added to round before the shift. For
                // example, c = 219 with no chroma gives (65262 + 128) >> 8 = 255.
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);

                int outX;
                int outY;
                switch (rotation) {
                    case 90:
                        // At 90 degrees, source row y becomes output column height-1-y, and the
                        // output is height pixels wide.
                        outX = height - 1 - y;
                        outY = x;
                        break;
                    case 180:
                        outX = width - 1 - x;
                        outY = height - 1 - y;
                        break;
                    case 270:
                        outX = y;
                        outY = width - 1 - x;
                        break;
                    default:
                        outX = x;
                        outY = y;
                        break;
                }
                // Three bytes per pixel in B, G, R order, so bgr must hold width*height*3 bytes.
                int out = (outY * outWidth + outX) * 3;
                bgr[out] = (byte) b;
                bgr[out + 1] = (byte) g;
                bgr[out + 2] = (byte) r;
            }
        }
        // wh changes only after the loop, so the source size is used throughout the conversion.
        if (rotation == 90 || rotation == 270) {
            wh[0] = height;
            wh[1] = width;
        }
    }

    /**
     * Swaps the first and third byte of every 3-byte pixel, in place.
     */
    public static void BGR24ToRGB24(byte[] data) {
        for (int i = 0; i + 2 < data.length; i += 3) {
            byte b = data[i];
            data[i] = data[i + 2];
            data[i + 2] = b;
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
