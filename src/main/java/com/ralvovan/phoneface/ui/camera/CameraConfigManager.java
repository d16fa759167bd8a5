package com.ralvovan.phoneface.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvovan.common.Logger;

import java.util.List;

/**
 * Reads the camera's parameters and the screen, picks the preview size and orientation, and sets
 * them (and the torch) on the camera.
 */
final class CameraConfigManager {

  private static final String TAG = CameraConfigManager.class.getSimpleName();

  /** The face engine works on 640x480 frames by default, so the nearest preview size is taken. */
  private static final int DESIRED_PREVIEW_AREA = 640 * 480;

  private final Context context;
  private final View boxView;
  private Point screenResolution;
  private Point viewSize;
  private Point cameraResolution;
  private int orientation;

  CameraConfigManager(Context context, View boxView) {
    this.context = context;
    this.boxView = boxView;
  }

  /**
   * Reads the screen size, the size of the box view (the screen's while it is not laid out) and
   * the supported preview size nearest to 640x480.
   */
  void initFromCameraParameters(Camera camera) {
    // getSize gives the screen size in the current rotation, so width and height swap between
    // portrait and landscape.
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    screenResolution = new Point();
    display.getSize(screenResolution);
    // getWidth and getHeight are 0 until the view has been laid out.
    if (boxView != null && boxView.getWidth() > 0 && boxView.getHeight() > 0) {
      viewSize = new Point(boxView.getWidth(), boxView.getHeight());
    } else {
      viewSize = new Point(screenResolution);
    }
    Camera.Parameters parameters = camera.getParameters();
    // Starts from the current preview size, so a camera that lists no supported sizes keeps its
    // own.
    Camera.Size best = parameters.getPreviewSize();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        // Only the area is compared, not the aspect ratio, and the strict < keeps the first of two
        // equally near sizes. Against 307200: 720x480 (345600) is off by 38400 and beats 320x240
        // (76800), which is off by 230400.
        if (best == null || Math.abs(size.width * size.height - DESIRED_PREVIEW_AREA)
            < Math.abs(best.width * best.height - DESIRED_PREVIEW_AREA)) {
          best = size;
        }
      }
    }
    cameraResolution = new Point(best.width, best.height);
    Logger.info(TAG, "Screen resolution: " + screenResolution + ", camera resolution: " + cameraResolution);
  }

  /**
   * Sets the preview size and the display orientation for the screen's rotation; outside safe
   * mode also auto focus when the camera has it. The camera may refuse the parameters with a
   * RuntimeException.
   */
  void setDesiredCameraParameters(Camera camera, boolean safeMode, int cameraId) {
    Camera.Parameters parameters = camera.getParameters();
    if (!safeMode) {
      List<String> focusModes = parameters.getSupportedFocusModes();
      if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      }
    }
    // The whole Parameters object is applied in one setParameters call, focus mode included.
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    camera.setParameters(parameters);

    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    // Turns the Surface rotation constant into degrees.
    int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
        : rotation == Surface.ROTATION_270 ? 270 : 0;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // the front camera's image is mirrored
      orientation = (360 - (info.orientation + degrees) % 360) % 360;
    } else {
      // Example: a sensor at 90 gives 90 with the screen at 0 and 0 with the screen at 90. Adding
      // 360 keeps the result from going negative.
      orientation = (info.orientation - degrees + 360) % 360;
    }
    camera.setDisplayOrientation(orientation);

    // Reads the size back, so cameraResolution is what the camera reports in use. That is the
    // width and height sent along with each frame.
    Camera.Size afterSize = camera.getParameters().getPreviewSize();
    if (afterSize != null) {
      cameraResolution = new Point(afterSize.width, afterSize.height);
    }
  }

  Point getCameraResolution() {
    return cameraResolution;
  }

  Point getScreenResolution() {
    return screenResolution;
  }

  Point getViewSize() {
    return viewSize;
  }

  int getOrientation() {
    return orientation;
  }

  /**
   * Both ON and TORCH count as lit. A null camera counts as off.
   */
  boolean getTorchState(Camera camera) {
    if (camera != null) {
      String flashMode = camera.getParameters().getFlashMode();
      return Camera.Parameters.FLASH_MODE_ON.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
    }
    return false;
  }

  /**
   * Only when the camera supports torch mode.
   */
  void setTorch(Camera camera, boolean newSetting) {
    Camera.Parameters parameters = camera.getParameters();
    String flashMode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    List<String> flashModes = parameters.getSupportedFlashModes();
    // An unsupported mode changes nothing and throws nothing.
    if (flashModes != null && flashModes.contains(flashMode)) {
      parameters.setFlashMode(flashMode);
      camera.setParameters(parameters);
    }
  }
}
