package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

/**
 * Strategy for opening a camera, chosen per platform level.
 */
public interface OpenCameraInterface {
    /**
     * Opens a camera.
     *
     * @param cameraId camera ID of the camera to use
     * @return handle to {@link Camera} that was opened
     */
    Camera open(int cameraId);

}
