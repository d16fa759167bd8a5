/*
 * Forwards camera preview frames to a handler registered through setPreviewHandler. It packs the
 * preview width and height from the configuration manager into the message's int arguments and the
 * raw bytes into its object. The handler is dropped after one frame, so it must be registered
 * again for each frame wanted.
 */
package com.meldavik.phoneface.ui.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewFrameCallback implements Camera.PreviewCallback {
    private static final String TAG = PreviewFrameCallback.class
            .getSimpleName();
    private final CameraConfigurationManager cameraConfig;
    private Handler handler;
    private int messageId;

    PreviewFrameCallback(CameraConfigurationManager cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    void setPreviewHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = cameraConfig.getCameraResolution();
            Handler thePreviewHandler = handler;
            // A frame that arrives before the resolution is known, or after the one-shot hand-off,
            // is only logged and discarded.
            if (cameraResolution != null && thePreviewHandler != null) {
                Message message = thePreviewHandler.obtainMessage(messageId,
                        cameraResolution.x, cameraResolution.y, data);
                message.sendToTarget();
                handler = null;
            } else {
                Log.d(TAG,
                        "Got preview callback, but no handler or resolution available");
            }
    }

}
