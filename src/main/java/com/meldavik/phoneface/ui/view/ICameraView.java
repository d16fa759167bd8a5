/*
 * Contract both camera views implement, so CameraManager and FaceCheckHandler, which are built
 * with the view, can reach its manager, config, callback, handler, orientation and Context.
 */
package com.meldavik.phoneface.ui.view;

import android.content.Context;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.FaceCheckHandler;

public interface ICameraView {

    CameraManager getCameraManager();

    CameraFaceConfig getFaceConfig();

    CameraFaceCallback getFaceCallback();

    FaceCheckHandler getBaseCameraHandler();

    int getOrientation();

    Context getContext();
}
