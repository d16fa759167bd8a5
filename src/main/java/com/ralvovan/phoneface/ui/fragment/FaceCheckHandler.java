package com.ralvovan.phoneface.ui.fragment;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.meldavik.yuvtorgb.ImageNdk;
import com.meltavik.face.FaceAttr;
import com.meltavik.face.SsDuck;
import com.ralvovan.common.BitmapUtils;
import com.ralvovan.common.Logger;
import com.ralvovan.phoneface.model.GResult;
import com.ralvovan.phoneface.ui.camera.CameraManager;
import com.ralvovan.phoneface.util.ActionLog;

/**
 * Runs the face check on the fragment's thread, one camera frame at a time: the frame (from
 * CameraFragment.pendingBytes) is turned upright, SsDuck finds the face and describes it, and the
 * fragment's current action is judged with the fragment's thresholds. Each passed action keeps the
 * frame as JPEG in imageBytes; when the actions are done (or, without the live check, when the
 * face held still) the frames go to onImagesCaptured. Prompts go to the viewfinder as action
 * events. No face for NO_FACE_WINDOW_MS gives onFailed with code -10. Message 5 asks for the next
 * frame; stop() ends the check.
 */
public final class FaceCheckHandler extends Handler {

    private static final String TAG = FaceCheckHandler.class.getSimpleName();

    /** A preview frame is waiting in CameraFragment.pendingBytes; arg1, arg2 are its size. */
    private static final int FRAME = 0;
    /** Asks for the next frame. */
    static final int NEXT_FRAME = 5;
    /**
     * Measured from construction or from the last frame that had a face.
     */
    private static final long NO_FACE_WINDOW_MS = 5000L;
    /** Face frames in a row that make a still capture when the live check is off. */
    private static final int STILL_FRAMES = 3;
    /** Blinking and opening the mouth are judged on a face turned less than this... */
    private static final int FRONTAL_TURN = 7;
    /** ...and nodding less than this. */
    private static final int FRONTAL_NOD = 15;

    private final CameraFragment fragment;
    private final CameraManager cameraManager;
    private final SsDuck ssDuck;
    private final FaceAttr faceAttr = new FaceAttr();
    /** Turns the camera's frames upright, as the preview shows them. */
    private final int rotation;
    private boolean running = true;
    private long windowStart;
    private int actionIndex;
    private int stillFrames;
    /** The range of the judged value since the action began (or was last interrupted). */
    private boolean swinging;
    private int low;
    private int high;

    /**
     * The camera is open: starts the preview and asks for the first frame.
     */
    FaceCheckHandler(CameraFragment fragment, CameraManager cameraManager, SsDuck ssDuck) {
        this.fragment = fragment;
        this.cameraManager = cameraManager;
        this.ssDuck = ssDuck;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(fragment.deviceIndex, info);
        int orientation = cameraManager.getOrientation();
        // the front camera's display orientation is mirrored
        rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - orientation) % 360 : orientation;
        windowStart = SystemClock.uptimeMillis();
        cameraManager.startPreview();
        requestNextFrame();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case FRAME:
                // The shared frame is taken and cleared, so each frame is handled at most once.
                byte[] frame = CameraFragment.pendingBytes;
                CameraFragment.pendingBytes = null;
                // frames that come while no check runs (before startCheck, after a result) end the
                // loop until message 5 asks again
                if (running && frame != null && fragment.isFinished && fragment.canCapture) {
                    checkFrame(frame, message.arg1, message.arg2);
                    // checkFrame can end the check through onFailed or onImagesCaptured. When
                    // canCapture is then false, no frame is requested and only NEXT_FRAME restarts
                    // the loop.
                    if (fragment.canCapture) {
                        requestNextFrame();
                    }
                }
                break;
            case NEXT_FRAME:
                requestNextFrame();
                break;
            default:
                Logger.d(TAG, "Unknown message: " + message.what);
                break;
        }
    }

    public void stop() {
        running = false;
        cameraManager.stopPreview();
        // Drops queued messages; running = false also turns away any already dequeued.
        removeMessages(FRAME);
        removeMessages(NEXT_FRAME);
    }

    private void requestNextFrame() {
        if (running) {
            cameraManager.requestPreviewFrame(fragment, this, FRAME);
        }
    }

    private void checkFrame(byte[] nv21, int width, int height) {
        int[] size = {width, height};
        // Three bytes per pixel: 640x480 needs 921600 bytes.
        byte[] bgr = new byte[width * height * 3];
        ImageNdk.nativeNV21ToBGR24(nv21, bgr, size, rotation);
        // Alginit and keep take the frame's size from size after the conversion, not from width
        // and height.
        ssDuck.Alginit(size[0], size[1]);
        int faces = ssDuck.SsMobiFrame(bgr, 0, SsDuck.ENV_SET);
        if (faces <= 0 || !describeFace()) {
            onNoFace();
            return;
        }
        // Any face restarts the no-face window.
        windowStart = SystemClock.uptimeMillis();
        // Without an action list there is one action to report.
        int remaining = fragment.actionArray == null ? 1 : fragment.actionArray.length - actionIndex;
        double distance = pupilDistance();
        // The pupil distance is checked before any action is judged. Too far away prompts "11" and
        // too close prompts "12", and both restart the action.
        if (distance < fragment.pupilDistMin) {
            interrupt("11", remaining);
        } else if (distance > fragment.pupilDistMax) {
            interrupt("12", remaining);
        } else if (!fragment.command.isCheckLive()) {
            fragment.getViewfinder().onAction("-2", 0);
            stillFrames++;
            // Needs STILL_FRAMES face frames in a row within range, because interrupt and onNoFace
            // reset the count. Only the last frame is kept.
            if (stillFrames >= STILL_FRAMES) {
                keep(bgr, size);
                finish();
            }
        } else {
            judge(fragment.currentAction, remaining, bgr, size);
        }
    }

    /**
     * Fills faceAttr with the head pose, the eyes, the mouth and the landmarks of the first face.
     */
    private boolean describeFace() {
        return ssDuck.SsMobiIsoGo(0, faceAttr.getHeadPosition(), 0, SsDuck.ENV_SET) >= 0
                && ssDuck.SsMobiIsoGo(6, faceAttr.getEyesArrayDegree(), 0, SsDuck.ENV_SET) >= 0
                && ssDuck.SsMobiIsoGo(8, faceAttr.getMouthArrayDegree(), 0, SsDuck.ENV_SET) >= 0
                && ssDuck.SsMobiIsoGo(10006, faceAttr.getFacePoints(), 0, SsDuck.ENV_SET) >= 0;
    }

    /**
     * Between the pupils (landmarks 52 and 55), in pixels of the upright frame.
     */
    private double pupilDistance() {
        int[] points = faceAttr.getFacePoints();
        return Math.hypot(points[52 * 2] - points[55 * 2], points[52 * 2 + 1] - points[55 * 2 + 1]);
    }

    /**
     * The action passes when its value has swung by more than its threshold: the eyes' opening
     * (1, blink), the mouth's (2), the turn (3 left, 4 right, 7 shake) or the nod (5 up, 6 down,
     * 8 nod). Turning left and nodding up count only frames on that side, as do their opposites.
     */
    private void judge(String action, int remaining, byte[] bgr, int[] size) {
        int turned = faceAttr.getTurnedDegree();
        int nod = faceAttr.getNodDegree();
        // Blink and mouth are judged only when the face is frontal: a turn under 7 and a nod under
        // 15.
        if (("1".equals(action) || "2".equals(action))
                && (Math.abs(turned) >= FRONTAL_TURN || Math.abs(nod) >= FRONTAL_NOD)) {
            interrupt("A", remaining);
            return;
        }
        int value;
        int threshold;
        boolean counts = true;
        switch (action) {
            case "1":
                value = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
                threshold = fragment.eyeDegree;
                break;
            case "2":
                value = faceAttr.getMouthDegree();
                threshold = fragment.mouthDegree;
                break;
            case "3":
                value = turned;
                threshold = fragment.headLeft;
                // Turning left counts only frames with a turn of -2 or more, that side plus a
                // 2-degree margin around zero. The other one-sided actions mirror this.
                counts = turned >= -2;
                break;
            case "4":
                value = turned;
                threshold = fragment.headRight;
                counts = turned <= 2;
                break;
            case "5":
                value = nod;
                threshold = fragment.headHigh;
                counts = nod >= -2;
                break;
            case "6":
                value = nod;
                threshold = fragment.headLow;
                counts = nod <= 2;
                break;
            case "7":
                value = turned;
                threshold = fragment.headLeft;
                break;
            // Covers "8" and any unknown action code.
            default:
                value = nod;
                threshold = fragment.headHigh;
                break;
        }
        // The prompt is sent even for frames that do not count.
        fragment.getViewfinder().onAction(action, remaining);
        if (!counts) {
            return;
        }
        // The range starts at the first counting frame.
        if (!swinging) {
            swinging = true;
            low = value;
            high = value;
        }
        low = Math.min(low, value);
        high = Math.max(high, value);
        // Strictly more than the threshold: with 20, a range of -3..17 does not pass, while -3..18
        // does.
        if (high - low > threshold) {
            ActionLog.d(TAG, "action " + action + " passed: " + low + ".." + high + " > " + threshold);
            keep(bgr, size);
            // The next action starts a fresh range.
            swinging = false;
            actionIndex++;
            // Without an action list, one passed action finishes the check.
            if (fragment.actionArray != null && actionIndex < fragment.actionArray.length) {
                fragment.currentAction = fragment.actionArray[actionIndex];
            } else {
                finish();
            }
        }
    }

    /**
     * A prompt that stops the action under way: it starts again from this frame on.
     */
    private void interrupt(String event, int remaining) {
        swinging = false;
        stillFrames = 0;
        fragment.getViewfinder().onAction(event, remaining);
    }

    private void onNoFace() {
        swinging = false;
        stillFrames = 0;
        fragment.onNoFaceTick();
        long now = SystemClock.uptimeMillis();
        // The window restarts after each failure, so onFailed repeats every 5 seconds while no
        // face is seen.
        if (now - windowStart >= NO_FACE_WINDOW_MS) {
            windowStart = now;
            GResult result = new GResult();
            result.setReturnCode(-10);
            result.setResultMsg("未检测到人脸");
            fragment.onFailed(result);
        }
    }

    /**
     * The upright frame as JPEG, into the fragment's imageBytes.
     */
    private void keep(byte[] bgr, int[] size) {
        int[] colors = new int[size[0] * size[1]];
        for (int i = 0; i < colors.length; i++) {
            // BGR bytes 2, 1 and 0 become red, green and blue with full alpha. The & 0xff stops
            // negative bytes from spreading their sign into other channels.
            colors[i] = 0xff000000 | (bgr[i * 3 + 2] & 0xff) << 16 | (bgr[i * 3 + 1] & 0xff) << 8 | (bgr[i * 3] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, size[0], size[1], Bitmap.Config.ARGB_8888);
        fragment.imageBytes.add(BitmapUtils.compress(bitmap, 100));
        // The bitmap is released once it is compressed; only the JPEG bytes stay.
        bitmap.recycle();
    }

    private void finish() {
        // Resets counters for the next check. imageBytes is not cleared here.
        actionIndex = 0;
        stillFrames = 0;
        fragment.onImagesCaptured(fragment.imageBytes);
    }
}
