package com.ralvovan.phoneface.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.ralvovan.common.Logger;

/**
 * Keeps the camera focused: when its focus mode is auto or macro it focuses, and focuses again
 * two seconds after each focus ends, until stopped. It starts on creation.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusManager.class.getSimpleName();

  private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

  private final Camera camera;
  private final boolean useAutoFocus;
  private final Handler handler;
  private boolean stopped;

  /**
   * Posted on the main looper, so refocusing runs there whatever thread delivered the focus
   * callback.
   */
  private final Runnable focusTask = new Runnable() {
    @Override
    public void run() {
      start();
    }
  };

  AutoFocusManager(Context context, Camera camera) {
    this.camera = camera;
    this.handler = new Handler(context.getMainLooper());
    String focusMode = camera.getParameters().getFocusMode();
    // With any other mode, such as continuous focus, start and stop only change the stopped flag.
    useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
        || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
    start();
  }

  @Override
  public synchronized void onAutoFocus(boolean success, Camera theCamera) {
    // After stop(), no refocus is scheduled, even when a focus already under way ends later.
    if (!stopped) {
      handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
    }
  }

  synchronized void start() {
    stopped = false;
    if (useAutoFocus) {
      try {
        camera.autoFocus(this);
      } catch (RuntimeException re) {
        // the camera may be released or busy; the next start tries again
        Logger.info(TAG, "Unexpected exception while focusing: " + re);
      }
    }
  }

  synchronized void stop() {
    stopped = true;
    // Removes a refocus that is already posted, so none runs after stop.
    handler.removeCallbacks(focusTask);
    if (useAutoFocus) {
      try {
        camera.cancelAutoFocus();
      } catch (RuntimeException re) {
        Logger.info(TAG, "Unexpected exception while cancelling focusing: " + re);
      }
    }
  }
}
