package com.ralvovan.phoneface.ui.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

import com.ralvovan.common.Logger;
import com.ralvovan.phoneface.ui.fragment.CameraFragment;

/**
 * Hands one preview frame per request to the handler set with setHandler: the frame goes to
 * CameraFragment.pendingBytes and the handler gets the message with the preview width and height
 * as arg1 and arg2.
 */
final class PreviewCallbackHandler implements Camera.PreviewCallback {

  private static final String TAG = PreviewCallbackHandler.class.getSimpleName();

  private final CameraConfigManager configManager;
  private Handler handler;
  private int what;

  PreviewCallbackHandler(CameraConfigManager configManager) {
    this.configManager = configManager;
  }

  /**
   * (null, null, 0) drops the pending request.
   */
  void setHandler(CameraFragment fragment, Handler handler, int what) {
    // A non-null handler arms exactly one delivery; the fragment argument is not kept.
    this.handler = handler;
    this.what = what;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.getCameraResolution();
    // The field is read once, so the check and the send use the same handler even if setHandler
    // runs in between.
    Handler theHandler = handler;
    if (cameraResolution != null && theHandler != null) {
      // The frame goes through a static field, not the message. The receiver must take it before
      // the next delivery overwrites it.
      CameraFragment.pendingBytes = data;
      // arg1 is the width and arg2 the height of the preview size.
      theHandler.obtainMessage(what, cameraResolution.x, cameraResolution.y).sendToTarget();
      // one-shot: later frames are dropped until the next request
      handler = null;
    } else {
      Logger.debug(TAG, "Got preview callback, but no handler or resolution available");
    }
  }
}
