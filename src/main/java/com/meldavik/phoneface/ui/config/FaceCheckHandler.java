/*
 * Handler that drives the preview-to-decode loop for face liveness checks and relays outcomes to
 * the CameraFaceCallback. The constructor starts the camera preview and creates a DecodeThread
 * without starting it. start() launches that thread and requests the first frame, one second later
 * on releases newer than N_MR1. Each decode success or error message moves the state back through
 * requestNextFrame, which asks the camera for one frame aimed at the decode thread's handler with
 * id 0. stop() detaches the callback, stops the preview, sends id 1 to the decode thread, waits up
 * to 500 ms for it and drops queued messages.
 */
package com.meldavik.phoneface.ui.config;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.meldavik.face.liveness.DecodeThread;
import com.meldavik.face.liveness.FaceLiveListener;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.Logs;

import java.util.ArrayList;

public class FaceCheckHandler extends Handler implements FaceLiveListener {
    private static final String TAG = FaceCheckHandler.class.getSimpleName();
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    /**
     * Starts at SUCCESS so the first requestNextFrame goes ahead; PAUSE is only tested in this
     * class, never assigned.
     */
    private State state;
    private CameraFaceCallback callback;
    /**
     * Set once message 8 delivers a result; after that, progress messages (14) are logged and
     * dropped.
     */
    boolean resultReceived = false;

    @Override
    public void handleMessage(Message message) {
        // Ids are plain integers shared with the decode side: 2 and 3 end a decode attempt, 5 asks
        // for another frame, 8 carries the image list, 14 carries progress, and 11, 12, 13 and 15
        // map to liveness errors.
        switch (message.what) {
            case 2:
                Logs.d(TAG, "Decode SUCCEEDED");
                // Outside PAUSE, a finished decode sets SUCCESS so requestNextFrame issues the
                // next frame.
                if (state != State.PAUSE) {
                    state = State.SUCCESS;
                    requestNextFrame();
                }
                break;
            case 5:
                // This changes no state, so it only has an effect when state is already SUCCESS or
                // ERROR, or PAUSE.
                requestNextFrame();
                break;
            case 3:
                if (state != State.PAUSE) {
                    state = State.ERROR;
                    requestNextFrame();
                }
                break;

            case 14:
                if (resultReceived) {
                    Logs.e(TAG, "已经超时");
                    break;
                }
                if (callback != null) {
                    callback.onProgress(message.arg1, message.arg2);
                }

                break;
            case 13:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_ACTION);
                }
                break;
            case 8:
                resultReceived = true;
                // Unchecked cast: message.obj must be an ArrayList of byte arrays, or this throws
                // ClassCastException.
                ArrayList<byte[]> imgList = (ArrayList<byte[]>) message.obj;
                if (callback != null) {
                    callback.onResult(null, imgList);
                }

                break;
            case 12:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_FACE);
                }
                break;
            case 15:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_NO_FACE);
                }
                break;
            case 11:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_POOL_CONFIDENCE);
                }
                break;
            default:
                Logs.d(TAG, "Unknown message: " + message.what);
                break;
        }
    }

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE,
        PAUSE,
        ERROR
    }

    /**
     * The view must supply the callback and camera manager, and the preview is already running
     * before start() is called.
     */
    public FaceCheckHandler(ICameraView view) {
        callback = view.getFaceCallback();
        decodeThread = new DecodeThread(view);
        state = State.SUCCESS;
        // Start ourselves capturing previews and decoding.
        cameraManager = view.getCameraManager();
        cameraManager.startPreview();
        resultReceived = false;
    }

    /**
     * Drops queued frame, decode, result and progress messages so they do not reach handleMessage
     * after stop.
     */
    private void clearPendingMessages() {
        removeMessages(5);
        removeMessages(8);
        removeMessages(2);
        removeMessages(3);
        removeMessages(0);
        removeMessages(9);
        removeMessages(14);
    }

    public void stop() {
        Logs.d(TAG, "停止线程并退出");
        // With the callback gone and the state DONE, messages processed later reach no listener
        // and requestNextFrame does nothing.
        callback = null;
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(),
                1);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms; if the thread has not ended by then, stop carries on anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Logs.d(TAG, "InterruptedException");
        }
        clearPendingMessages();
    }

    public void start() {
        // Start ourselves capturing previews and decoding.
        decodeThread.start();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            //延迟请求第一帧
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestNextFrame();
                }
            }, 1000);
        } else {
            requestNextFrame();
        }
    }

    private void requestNextFrame() {
        // Only SUCCESS or ERROR lead to a new frame request, and PREVIEW then marks one as in
        // flight, so a new frame is asked for only after the previous one has reported back.
        if (state == State.SUCCESS || state == State.ERROR) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                    0);
        } else if (state == State.PAUSE) {
            Logs.d(TAG, "超时返回" + state + "：重新启动摄像头");
            cameraManager.startPreview();
            state = State.PREVIEW;
        }
    }
}
