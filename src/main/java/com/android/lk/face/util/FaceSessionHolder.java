package com.android.lk.face.util;

/**
 * Holds the params (the CameraFragment XML) of the current face check session, so a retry can
 * start FaceTestActivity again with them. Whoever starts FaceTestActivity sets them.
 */
public class FaceSessionHolder {

    /**
     * Created eagerly, one per process; params stay null until set.
     */
    private static final FaceSessionHolder INSTANCE = new FaceSessionHolder();

    private String params;

    private FaceSessionHolder() {
    }

    public static FaceSessionHolder getInstance() {
        return INSTANCE;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        // Params stay until the next call replaces them.
        this.params = params;
    }
}
