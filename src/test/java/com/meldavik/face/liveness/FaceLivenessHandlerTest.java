/*
 * Drives the SDK's liveness loop without its view. TestView supplies the camera manager, the
 * parsed config and the callback, and logs each callback as a string so a test can compare the
 * exact sequence. One test feeds FaceCheckHandler raw message codes, one runs the decode thread on
 * blank preview frames until the no-face timeout, and the rest call FaceLivenessHandler's
 * checkAction by reflection, frame by frame, to see which frames each action keeps.
 * AppConfig.timeoutMs and the shadow camera list are global, so tearDown restores both.
 */
package com.meldavik.face.liveness;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.meldavik.AppConfig;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.FaceCheckHandler;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.CommonUtil;
import com.meltavik.face.FaceAttr;
import com.meltavik.face.SsDuck;
import com.ralvovan.phoneface.model.result.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's check loop as CameraSurfaceView runs it once the licence passes, driven here without
 * the view: FaceCheckHandler on the main looper, FaceLivenessHandler on its DecodeThread.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLivenessHandlerTest {
    /**
     * Pupil distance 70 to 140, a timeOut of 20, actions 1, 2, 7 and 8 allowed, and actionOrder
     * 18, which fixes the sequence to action 1 and then action 8.
     */
    private static final String XML = "<param><pupilDistMin>70</pupilDistMin><pupilDistMax>140</pupilDistMax>"
            + "<timeOut>20</timeOut><actionList>1278</actionList><actionOrder>18</actionOrder></param>";
    /**
     * Read when the test object is built, so tearDown can undo the 1000 that the timeout test
     * sets.
     */
    private final long savedTimeoutMs = AppConfig.timeoutMs;

    /** Stands where CameraSurfaceView and the screen's callback would. */
    private static class TestView implements ICameraView, CameraFaceCallback {
        final Context context = RuntimeEnvironment.getApplication();
        final CameraFaceConfig config = new CameraFaceConfig();
        final CameraManager cameraManager = CameraManager.newInstance(context, this);
        final List<String> events = new ArrayList<>();
        /**
         * Stays null until a test assigns it, and getBaseCameraHandler returns whatever is set at
         * that moment.
         */
        FaceCheckHandler handler;

        TestView() {
            // Parsing must succeed, or every test would start from a config without the actions
            // and limits above.
            assertTrue(CommonUtil.parseParamsXml(XML, config));
        }

        @Override public CameraManager getCameraManager() { return cameraManager; }
        @Override public CameraFaceConfig getFaceConfig() { return config; }
        @Override public CameraFaceCallback getFaceCallback() { return this; }
        @Override public FaceCheckHandler getBaseCameraHandler() { return handler; }
        @Override public int getOrientation() { return cameraManager.getOrientation(); }
        @Override public Context getContext() { return context; }

        /**
         * Each callback appends one short string, so the whole order of calls can be asserted as a
         * single list.
         */
        @Override public void onResult(Result result, List<byte[]> imgList) { events.add("result " + imgList.size()); }
        @Override public void onTake() { events.add("take"); }
        @Override public void onProgress(int progress, int timeSecond) { events.add("progress " + progress + "/" + timeSecond); }
        @Override public void onLiving(int currentAction) { events.add("living " + currentAction); }
        @Override public void onLivingError(LiveCode code) { events.add("error " + code); }
    }

    @After
    public void tearDown() {
        AppConfig.timeoutMs = savedTimeoutMs;
        // Removes the camera added in the timeout test, so later tests start with no cameras.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void checkHandlerRoutesDecodeMessagesToTheCallback() {
        TestView view = new TestView();
        FaceCheckHandler handler = new FaceCheckHandler(view);
        // Message 14 carries the progress in arg1 and the total in arg2, giving "progress 5/20";
        // codes 12, 13, 15 and 11 then map to the four errors in that order, and 8 carries the
        // image list.
        handler.obtainMessage(14, 5, 20).sendToTarget();
        handler.obtainMessage(12).sendToTarget();
        handler.obtainMessage(13).sendToTarget();
        handler.obtainMessage(15).sendToTarget();
        handler.obtainMessage(11).sendToTarget();
        handler.obtainMessage(8, new ArrayList<>(Arrays.asList(new byte[1], new byte[2]))).sendToTarget();
        // The expected list has no "progress 4/20", so progress sent after the result is not
        // passed on.
        handler.obtainMessage(14, 4, 20).sendToTarget();
        // Nothing reaches the callback until the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("progress 5/20", "error ERROR_TIME_OUT_NO_FACE", "error ERROR_TIME_OUT_NO_ACTION",
                "error ERROR_LIVE_NO_FACE", "error ERROR_POOL_CONFIDENCE", "result 2"), view.events);
    }

    @Test
    public void framesWithoutAFaceEndInTheNoFaceTimeout() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With orientation 90 the frames reach the engine rotated, which the assertions on width
        // and height check at the end.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A 1000 ms timeout lets the no-face timeout fire within the loop's 10 s limit, and it
        // explains the expected progress "1/1" and then "0/1".
        AppConfig.timeoutMs = 1000;
        SsDuck duck = SsDuck.getInstance(RuntimeEnvironment.getApplication());
        // Width starts at 1, a value no frame has, so reading 480 later shows that a frame reached
        // the engine.
        duck.setWidth(1);
        TestView view = new TestView();
        view.cameraManager.openDriver(new SurfaceView(view.context).getHolder(), 0);
        view.handler = new FaceCheckHandler(view);
        try {
            view.handler.start();
            Camera camera = ReflectionHelpers.getField(view.cameraManager, "camera");
            // One YUV 4:2:0 preview frame is 640*480 luma bytes plus half as many chroma bytes,
            // 460800 in all; filling it with 128 gives a flat grey image with no face.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            long deadline = System.currentTimeMillis() + 10000;
            // Each pass runs main-looper messages for 100 ms of virtual time, pushes one frame,
            // and sleeps 20 ms of real time for the decode thread; the 10 s real deadline stops a
            // hang from blocking the run.
            while (!view.events.contains("error ERROR_TIME_OUT_NO_FACE") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                shadowOf(camera).invokePreviewCallback(frame);
                Thread.sleep(20);
            }
        } finally {
            // Stopping in finally ends the decode thread and releases the camera even if the loop
            // throws.
            view.handler.stop();
            view.cameraManager.closeDriver();
        }

        assertEquals(Arrays.asList("progress 1/1", "progress 0/1", "error ERROR_TIME_OUT_NO_FACE"), view.events);
        // the frames reached the engine turned upright: 640x480 by 90 degrees
        assertEquals(480, duck.getWidth());
        assertEquals(640, duck.getHeight());
    }

    /** The handler at the first of these actions; each frame's face is set by hand, as the engine would. */
    private static FaceLivenessHandler actions(Integer... actions) {
        TestView view = new TestView();
        view.config.setCheckActionList(new ArrayList<>(Arrays.asList(actions)));
        view.handler = new FaceCheckHandler(view);
        FaceLivenessHandler handler = new FaceLivenessHandler(view);
        // The timer is stopped so no timeout fires while frames are fed by hand.
        ReflectionHelpers.callInstanceMethod(handler, "stopTimer");
        ReflectionHelpers.setField(handler, "frameCostMs", 600L);
        // Twelve bytes are enough, because the tests only compare the fill byte.
        handler.rgbBuffer = new byte[12];
        return handler;
    }

    /** One frame whose bytes are all fill: the head turned by turned, the two eyes open by eyes in all. */
    private static List<byte[]> frame(FaceLivenessHandler handler, int fill, int turned, int eyes) {
        Arrays.fill(handler.rgbBuffer, (byte) fill);
        FaceAttr face = ReflectionHelpers.getField(handler, "faceAttr");
        // Index 0 of the head position carries the turn, and eyes is split evenly, so 60 puts 30
        // on each eye.
        face.getHeadPosition()[0] = turned;
        face.getEyesArrayDegree()[0] = face.getEyesArrayDegree()[1] = eyes / 2;
        ReflectionHelpers.callInstanceMethod(handler, "checkAction");
        return ReflectionHelpers.getField(handler, "capturedFrames");
    }

    @Test
    public void eachStillFaceStepWaitsForItsOwnTwoFrames() {
        // Actions 11, 11, 1. The first fill-1 frame starts the first step and the second completes
        // it with one capture. The new fill 2 starts the second step, which needs its own second
        // frame before a second capture appears.
        FaceLivenessHandler handler = actions(11, 11, 1);
        frame(handler, 1, 0, 60);
        assertEquals(1, frame(handler, 1, 0, 60).size());
        assertEquals(1, frame(handler, 2, 0, 60).size());
        assertEquals(2, frame(handler, 2, 0, 60).size());
    }

    @Test
    public void turnWithoutCachedFrameKeepsItsFrameWhenTheNextArrives() {
        // Action 3 sees the head turned 20 on the fill-2 frame; when the next, straight frame
        // arrives, the first capture holds fill 2 and not the later fill 3.
        FaceLivenessHandler handler = actions(3, 1);
        frame(handler, 1, 0, 60);
        frame(handler, 2, 20, 60);
        assertArrayEquals(new byte[] {2, 2}, Arrays.copyOf(frame(handler, 3, 0, 60).get(0), 2));
    }

    @Test
    public void blinkAfterAShakeKeepsItsOwnOpenEyedFrame() {
        // Actions 7 then 1: eyes at 90 while the head turns, eight frames of fill 2 at 60, then
        // fill 3 with eyes at 0. The second capture must hold fill 2, the last frame before the
        // eyes read 0.
        FaceLivenessHandler handler = actions(7, 1);
        frame(handler, 1, 0, 90);
        frame(handler, 1, 20, 90);
        for (int i = 0; i < 8; i++) {
            frame(handler, 2, 0, 60);
        }
        List<byte[]> captured = frame(handler, 3, 0, 0);
        assertEquals(2, captured.size());
        assertEquals(2, captured.get(1)[0]);
    }
}
