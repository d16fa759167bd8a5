package com.meldavik.yuvtorgb;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class ImageNdkTest {
    // 4x2 NV21: columns black, white, red, red in both rows; the left 2x2 block is grey (V=U=128),
    // the right one red (V=240, U=90).
    private static final byte[] NV21 = {16, (byte) 235, 81, 81, 16, (byte) 235, 81, 81,
            (byte) 128, (byte) 128, (byte) 240, 90};
    private static final byte[] BLACK = {0, 0, 0};
    private static final byte[] WHITE = {(byte) 255, (byte) 255, (byte) 255};
    private static final byte[] RED_BGR = {0, 0, (byte) 255};

    private static byte[] pixel(byte[] image, int width, int x, int y) {
        int i = (y * width + x) * 3;
        return new byte[]{image[i], image[i + 1], image[i + 2]};
    }

    @Test
    public void nv21BecomesBgrTurnedClockwise() {
        // 24 bytes at 3 per pixel; the same buffer also fits the 2x4 rotated output, since the
        // pixel count stays at 8.
        byte[] bgr = new byte[4 * 2 * 3];
        int[] wh = {4, 2};
        // The wh array is both input and output: the call writes the output width and height back
        // into it.
        ImageNdk.nativeNV21ToBGR24(NV21, bgr, wh, 0);
        assertArrayEquals(new int[]{4, 2}, wh);
        assertArrayEquals(BLACK, pixel(bgr, 4, 0, 1));
        assertArrayEquals(WHITE, pixel(bgr, 4, 1, 0));
        assertArrayEquals(RED_BGR, pixel(bgr, 4, 3, 1));

        // 90: the left column becomes the top row
        ImageNdk.nativeNV21ToBGR24(NV21, bgr, wh, 90);
        // Because wh now holds {2, 4}, the later calls start again from a fresh {4, 2}.
        assertArrayEquals(new int[]{2, 4}, wh);
        assertArrayEquals(BLACK, pixel(bgr, 2, 0, 0));
        assertArrayEquals(WHITE, pixel(bgr, 2, 1, 1));
        assertArrayEquals(RED_BGR, pixel(bgr, 2, 0, 3));

        // 270: the right column becomes the top row
        wh = new int[]{4, 2};
        ImageNdk.nativeNV21ToBGR24(NV21, bgr, wh, 270);
        assertArrayEquals(new int[]{2, 4}, wh);
        assertArrayEquals(RED_BGR, pixel(bgr, 2, 0, 0));
        assertArrayEquals(BLACK, pixel(bgr, 2, 1, 3));

        // 180: upside down, same size
        wh = new int[]{4, 2};
        ImageNdk.nativeNV21ToBGR24(NV21, bgr, wh, 180);
        assertArrayEquals(new int[]{4, 2}, wh);
        assertArrayEquals(RED_BGR, pixel(bgr, 4, 0, 0));
        assertArrayEquals(BLACK, pixel(bgr, 4, 3, 1));

        // Converts in place. Pixel (0,0) is red after the 180 turn, so BGR {0, 0, 255} reads as
        // RGB {255, 0, 0}.
        ImageNdk.BGR24ToRGB24(bgr);
        assertArrayEquals(new byte[]{(byte) 255, 0, 0}, pixel(bgr, 4, 0, 0));
    }
}
