package com.meldavik;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

/**
 * SDK-wide settings.
 */
public class AppConfig {
    /**
     * Countdown the liveness check starts with before any face is found, in milliseconds.
     */
    public static long timeoutMs = CameraFaceConfig.TIME_OUT_DELAY_S * 1000;
}
