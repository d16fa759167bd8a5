package com.meldavik.face.liveness;

import android.os.Message;

/**
 * Implemented by the handlers on both sides of the face check: the UI handler and the decode
 * handler.
 */
public interface FaceLiveListener {
    /**
     * Same signature as Handler.handleMessage, so a Handler subclass can implement it directly.
     */
    void handleMessage(Message message);
}
