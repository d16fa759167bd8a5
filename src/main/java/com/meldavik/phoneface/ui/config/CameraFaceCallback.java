/*
 * Listener through which results, progress, the current liveness action and liveness errors are
 * reported; FaceCheckHandler passes a null result with the image bytes.
 */
package com.meldavik.phoneface.ui.config;

import com.meldavik.phoneface.model.LiveCode;
import com.ralvovan.phoneface.model.result.Result;

import java.util.List;

 public interface CameraFaceCallback {
     void onResult(Result result, List<byte[]> imgList);

     void onTake();

     void onProgress(int progress, int timeSecond);

     void onLiving(int currentAction);

     void onLivingError(LiveCode code);
}
