/*
 * Holds the opened camera's display orientation and the preview size that was applied.
 * initFromCameraParameters must run before setDesiredCameraParameters, which hands the orientation
 * it computed to the camera. CameraManager calls them in that order each time it opens a camera,
 * then reads the results through the two getters.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.meldavik.utils.Logs;

import java.util.List;

/**
 * Reads the opened camera's facing and mounting angle and sets its preview size and display
 * orientation.
 */
final class CameraConfigurationManager {
    private static final String TAG = CameraConfigurationManager.class.getSimpleName();
    /** The liveness check works on 640x480 frames (480x640 once turned upright). */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    private final Context context;
    private Point cameraResolution;
    private int orientation;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * The display orientation of the camera: how far its frames must turn clockwise to show
     * upright on the current screen. A front camera's value is mirrored.
     */
    void initFromCameraParameters(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Screen rotation in degrees, from displayRotation.
        int degrees = displayRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera mounted at 270 on a screen at 0: (270 + 0) % 360 = 270, then 360 - 270
            // = 90. The outer % 360 turns a sum that is a multiple of 360 into 0 rather than 360.
            orientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera mounted at 90 on a screen at 90: (90 - 90 + 360) % 360 = 0. Adding 360
            // keeps the result non-negative when the screen angle exceeds the mount angle.
            orientation = (info.orientation - degrees + 360) % 360;
        }
        Logs.i(TAG, "camera " + cameraId + " facing " + info.facing + " mounted at " + info.orientation
                + ", display at " + degrees + ": orientation " + orientation);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Keeps the supported size whose area is closest to 640x480 (307200 px). On a tie
                // the earlier size in the list stays, because only a strictly smaller gap replaces
                // it.
                if (best == null || areaGap(size) < areaGap(best)) {
                    best = size;
                }
            }
        }
        // With no supported list the camera keeps its current preview size, which is still read
        // back below.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // Read back from the camera rather than taken from best, so cameraResolution holds what
        // the camera actually uses.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
        camera.setDisplayOrientation(orientation);
        Logs.i(TAG, "preview size " + cameraResolution.x + "x" + cameraResolution.y);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    int getOrientation() {
        return orientation;
    }

    private static int areaGap(Camera.Size size) {
        // Compares areas, not shapes: 800x384 (307200 px) scores a gap of 0 just as 640x480 does.
        return Math.abs(size.width * size.height - PREVIEW_WIDTH * PREVIEW_HEIGHT);
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Maps the Surface rotation constants to degrees; any other value counts as 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
