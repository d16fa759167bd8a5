/*
 * Wraps one android.hardware.Camera and its preview. Calls are expected in this order: openDriver,
 * startPreview, requestPreviewFrame for each frame wanted, then stopPreview and closeDriver.
 * openDriver opens the camera by id once, attaches the surface, sets up CameraConfigManager on the
 * first call, and applies the desired parameters, falling back to the saved ones and then to safe
 * mode. Frames reach the caller through the shared PreviewCallbackHandler. Every method that
 * touches the camera or the framing rectangles is synchronized on this instance.
 */
package com.ralvovan.phoneface.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.ralvovan.common.Logger;
import com.meldavik.phoneface.ui.camera.open.OpenCameraManager;
import com.ralvovan.phoneface.ui.fragment.CameraFragment;

import java.io.IOException;

/**
 * This object wraps the Camera service object. The
 * implementation encapsulates the steps needed to take preview-sized images.
 *
 */
public final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();

  private static final int MIN_FRAME_WIDTH = 440;
  private static final int MIN_FRAME_HEIGHT = 360;
  private static final int MAX_FRAME_WIDTH = 960;
  private static final int MAX_FRAME_HEIGHT = 540;

  private final Context context;
  private final CameraConfigManager configManager;
  private Camera camera;
  private AutoFocusManager autoFocusManager;
  /**
   * Cached in screen coordinates. getFramingRect computes it on first use, setManualFramingRect
   * replaces it, and closeDriver clears it.
   */
  private RectF framingRect;
  private Rect framingRectInPreview;
  /**
   * Set on the first openDriver and left set by closeDriver, so initFromCameraParameters runs once
   * per instance.
   */
  private boolean initialized;
  private boolean previewing;

  /**
   * Size requested through setManualFramingRect before initialization. openDriver applies it and
   * then resets both values to 0.
   */
  private int requestedFramingRectWidth;

  private int requestedFramingRectHeight;
  /** Preview callback, 获取预览图像 **/
  private final PreviewCallbackHandler previewCallback;

  public CameraManager(Context context, View boxView) {
    this.context = context;
    this.configManager = new CameraConfigManager(context, boxView);
    this.previewCallback = new PreviewCallbackHandler(configManager);
  }

  /**
   * Returns three quarters of the resolution, multiplying before dividing. A 1080 pixel width
   * gives 810, and 1081 gives 3243 / 4 = 810.
   */
  private static int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
    /** 默认取3/4 */
    return resolution * 3 / 4;
  }

  /**
   * 关闭驱动
   */
  public synchronized void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;

      // Make sure to clear these each time we close the camera.
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  /**
   * @return 扫描框矩形尺寸
   */
  public synchronized RectF getFramingRect() {
    // Returns null while the camera is closed or before the screen size is known, so callers must
    // check for null. Example for a 1080x1920 screen: the size is 810x1440, the offsets are 135
    // and 240, and the rectangle is (135, 240, 945, 1680).
    if (framingRect == null) {
      if (camera == null) {
        return null;
      }
      Point screenResolution = configManager.getScreenResolution();
      Logger.info(TAG, "打印screenResolution : " + screenResolution);
      if (screenResolution == null) {
        // Called early, before init even finished
        return null;
      }

      int width = findDesiredDimensionInRange(screenResolution.x, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
      int height = findDesiredDimensionInRange(screenResolution.y, MAX_FRAME_HEIGHT, MIN_FRAME_HEIGHT);

      int leftOffset = (screenResolution.x - width) / 2;
      int topOffset = (screenResolution.y - height) / 2;
      framingRect = new RectF(leftOffset, topOffset, leftOffset + width, topOffset + height);
      Logger.info(TAG, "Calculated framing rect: " + framingRect);
    }
    return framingRect;
  }

  public int getOrientation() {
    return configManager.getOrientation();
  }

  /**
   * 打开摄像头是否成功
   *
   * @return 摄像头被打开并可用时，返回true
   */
  public synchronized boolean isOpen() {
    return camera != null;
  }

  /**
   * 打开硬件并将配置项设置到驱动里
   *
   * @param holder The surface object which the camera will draw preview frames into.
   * @throws IOException 打开硬件失败产生此异常
   */
  public synchronized void openDriver(SurfaceHolder holder, int id) throws IOException {
    Camera theCamera = camera;
    if (theCamera == null) {
      // Opens only when no camera is held, so repeated calls reuse the open camera. A null from
      // open means the camera could not be opened and is reported as IOException.
      theCamera = new OpenCameraManager().build().open(id);
      if (theCamera == null) {
        throw new IOException();
      }
      camera = theCamera;
    }
    // Runs on every call, so a reused camera is rebound to the surface passed in.
    theCamera.setPreviewDisplay(holder);

    if (!initialized) {
      initialized = true;
      configManager.initFromCameraParameters(theCamera);
      // A size requested before initialization is applied only now, because setManualFramingRect
      // needs the view size that initFromCameraParameters provides.
      if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
        setManualFramingRect(requestedFramingRectWidth, requestedFramingRectHeight);
        requestedFramingRectWidth = 0;
        requestedFramingRectHeight = 0;
      }
    }

    Camera.Parameters parameters = theCamera.getParameters();
    // The current parameters are saved first so a rejected configuration can be undone. On
    // RuntimeException they are restored and configuration is retried in safe mode (true). If that
    // fails too, the error is logged and not thrown. When the parameters are null, nothing is
    // restored.
    String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
    try {
      Logger.debug(TAG, "setDesiredCameraParameters");
      configManager.setDesiredCameraParameters(theCamera, false, id);
      Logger.debug(TAG, "setDesiredCameraParameters");
    } catch (RuntimeException re) {
      Logger.info(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
      Logger.info(TAG, "Resetting to saved camera params: " + parametersFlattened);
      // Reset:
      if (parametersFlattened != null) {
        parameters = theCamera.getParameters();
        parameters.unflatten(parametersFlattened);
        try {
          theCamera.setParameters(parameters);
          configManager.setDesiredCameraParameters(theCamera, true, id);
        } catch (RuntimeException re2) {
          // Well, darn. Give up
          Logger.info(TAG, "Camera rejected even safe-mode parameters! No configuration");
        }
      }
    }

  }

  /**
   * 请求预览帧
   * @param handler The handler to be notified when the next preview frame is ready.
   */
  public synchronized void requestPreviewFrame(CameraFragment fragment, Handler handler, int what) {
    // Does nothing unless the camera is open and previewing. The callback is one-shot, so each
    // wanted frame needs another call.
    Camera theCamera = camera;
    if (theCamera != null && previewing) {
      previewCallback.setHandler(fragment, handler, what);
      theCamera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * After initialization, clamps the size to the view and centres it. Example: a 720x1280 view
   * with a 800x600 request gives width 720, offsets 0 and 340, and the rectangle (0, 340, 720,
   * 940). framingRectInPreview is cleared to match. Before initialization the size is only stored.
   */
  public synchronized void setManualFramingRect(int width, int height) {
    if (initialized) {
      Point viewSize = configManager.getViewSize();

      if (width > viewSize.x) {
        width = viewSize.x;
      }
      if (height > viewSize.y) {
        height = viewSize.y;
      }

      int leftOffset = (viewSize.x - width) / 2;
      int topOffset = (viewSize.y - height) / 2;
      framingRect = new RectF(leftOffset, topOffset, leftOffset + width, topOffset + height);
      Logger.info(TAG, "Calculated manual framing rect: " + framingRect);
      framingRectInPreview = null;
    } else {
      requestedFramingRectWidth = width;
      requestedFramingRectHeight = height;
    }
  }

  /**
   * Sets the torch mode.
   *
   */
  public synchronized void setTorch(boolean newSetting) {
    // Autofocus is stopped before the torch changes and started again afterwards. Nothing happens
    // when the requested state already matches or the camera is closed.
    if (newSetting != configManager.getTorchState(camera)) {
      if (camera != null) {
        if (autoFocusManager != null) {
          autoFocusManager.stop();
        }
        configManager.setTorch(camera, newSetting);
        if (autoFocusManager != null) {
          autoFocusManager.start();
        }
      }
    }
  }

  /**
   * 开始预览图像
   */
  public synchronized void startPreview() {
    Camera theCamera = camera;
    // Skipped while already previewing. Each real start creates a new AutoFocusManager for the
    // current camera.
    if (theCamera != null && !previewing) {
      theCamera.startPreview();
      previewing = true;
      autoFocusManager = new AutoFocusManager(context, camera);
    }
  }

  /**
   * 停止预览
   */
  public synchronized void stopPreview() {
    // Autofocus is stopped even when no preview is running. Clearing the handler detaches the
    // callback from the fragment that last asked for a frame.
    if (autoFocusManager != null) {
      autoFocusManager.stop();
      autoFocusManager = null;
    }
    if (camera != null && previewing) {
      camera.stopPreview();
      previewCallback.setHandler(null, null, 0);
      previewing = false;
    }
  }
}
