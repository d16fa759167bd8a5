package com.meldavik.phoneface.model;

/**
 * Errors of the liveness check reported to CameraFaceCallback.onLivingError.
 */
public enum LiveCode {
    /** 超时，未配合动作 */
    ERROR_TIME_OUT_NO_ACTION,
    /** 超时，未检测到人脸 */
    ERROR_TIME_OUT_NO_FACE,
    /** 检测中人脸离开 */
    ERROR_LIVE_NO_FACE,
    /** 置信度不足 */
    ERROR_POOL_CONFIDENCE
}
