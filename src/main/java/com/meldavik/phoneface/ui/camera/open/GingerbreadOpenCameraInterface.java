package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

/**
 * Opens the camera with the given id (API 9 and up) and records which one is open.
 */
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {
    /**
     * Id of the camera last opened here.
     */
    public static int sCameraId;

    public GingerbreadOpenCameraInterface() {
    }

    @Override
    public Camera open(int cameraId) {
        Camera camera = Camera.open(cameraId);
        // Set only after Camera.open returns, so if opening throws the previous id stays.
        sCameraId = cameraId;
        return camera;
    }
}
