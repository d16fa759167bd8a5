/*
 * Owns the one Camera object. openDriver opens it once through OpenCameraManager, configures it
 * and attaches a surface or a texture. startPreview and stopPreview track a previewing flag, and
 * requestPreviewFrame arms a one-shot callback that passes a single frame to a handler. Every
 * method that reads or writes camera or previewing is synchronized on the manager, or is called
 * only from one that is, so those calls do not interleave.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.meldavik.phoneface.ui.camera.open.OpenCameraManager;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.Logs;

import java.io.IOException;

/**
 * 摄像头管理：打开、预览，按请求取一帧预览数据
 */
public final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    private final CameraConfigurationManager configManager;
    private final PreviewFrameCallback previewCallback;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        // The frame callback is built once and reused for every camera this manager opens.
        previewCallback = new PreviewFrameCallback(configManager);
    }

    /**
     * The view is the one the manager serves; the manager opens no camera until openDriver.
     */
    public static CameraManager newInstance(Context context, ICameraView view) {
        return new CameraManager(context);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
        open(cameraId).setPreviewDisplay(holder);
    }

    public synchronized void openDriver(SurfaceTexture surfaceTexture, int cameraId) throws IOException {
        open(cameraId).setPreviewTexture(surfaceTexture);
    }

    /**
     * An open camera is kept, whatever id is asked for.
     */
    private Camera open(int cameraId) throws IOException {
        if (camera == null) {
            // OpenCameraManager picks an opener for the running SDK level. A null camera becomes
            // an IOException, so callers of openDriver see a single failure path.
            Camera theCamera = new OpenCameraManager().build().open(cameraId);
            if (theCamera == null) {
                throw new IOException("camera " + cameraId + " not opened");
            }
            camera = theCamera;
            // Orientation is computed first because setDesiredCameraParameters applies it to the
            // camera.
            configManager.initFromCameraParameters(cameraId);
            configManager.setDesiredCameraParameters(camera);
        }
        return camera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // A released Camera cannot be reused, so the field is cleared, together with the
            // previewing flag and the frame target.
            camera.release();
            camera = null;
            previewing = false;
            previewCallback.setPreviewHandler(null, 0);
        }
    }

    public synchronized void destroy() {
        closeDriver();
    }

    public synchronized void startPreview() {
        // The flag makes repeated starts and stops do nothing, e.g. two startPreview calls start
        // the camera once.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Drops the handler given by the last requestPreviewFrame along with the preview.
            previewCallback.setPreviewHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what; one frame per request, nothing while
     * the camera is closed or not previewing.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.setPreviewHandler(handler, what);
            // One-shot: the camera removes the callback after one frame, so a caller that wants a
            // stream must request again after each frame.
            camera.setOneShotPreviewCallback(previewCallback);
        } else {
            Logs.d(TAG, "no preview to take a frame from");
        }
    }

    /**
     * 0, 90, 180 or 270; 0 until a camera has been opened.
     */
    public int getOrientation() {
        return configManager.getOrientation();
    }
}
