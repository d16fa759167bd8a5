package com.meldavik.face.liveness;

import android.os.Handler;
import android.os.Looper;

import com.meldavik.phoneface.ui.view.ICameraView;

import java.util.concurrent.CountDownLatch;

/**
 * 帧数据解码线程：在自己的Looper上运行FaceLivenessHandler
 */
public final class DecodeThread extends Thread {
    private final ICameraView view;
    /**
     * Counted down once in run(), even if creating the handler throws, so getHandler never waits
     * forever.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(ICameraView view) {
        this.view = view;
    }

    /**
     * Waits until run() has created the handler, so it must not be called before start().
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the handler returned may then still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created here, not in the constructor: it reads the view's handler, which the view sets
        // only after the FaceCheckHandler holding this thread has been built.
        try {
            handler = new FaceLivenessHandler(view);
        } finally {
            handlerReady.countDown();
        }
        // Blocks here and handles messages until the looper is quit.
        Looper.loop();
    }
}
