/*
 * Chooses an OpenCameraInterface by platform level. The default opener is the fallback, and an
 * implementation named by string is registered against the Gingerbread API level.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.os.Build;

import com.meldavik.face.platform.PlatformSupportManager;

public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {
    public OpenCameraManager() {
        super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
        addImplementationClass(Build.VERSION_CODES.GINGERBREAD, "com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface");
    }

}
