/*
 * Fallback opener that ignores the requested id and opens the device's default camera.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
    @Override
    public Camera open(int cameraId) {
        return Camera.open();
    }
}
