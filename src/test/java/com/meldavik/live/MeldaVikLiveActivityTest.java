/*
 * Runs the live-check screen under Robolectric, either with the XML the home screen builds or with
 * a refused one, and checks how it answers each callback. Most tests call the camera view's face
 * callback directly instead of running a real check. They then inspect the activity's result code,
 * result intent, toasts and widgets. open() builds, sets up and idles the screen, so anything
 * posted during start-up has run before the assertions.
 */
package com.meldavik.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.android.lk.face.app.FaceApp;
import com.android.lk.face.utils.CustomUtil;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.config.FaceCheckHandler;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.utils.CommonUtil;
import com.meldavik.view.PointSelectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeldaVikLiveActivityTest {

    private static MeldaVikLiveActivity open(String xml) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeldaVikLiveActivity.class);
        intent.putExtra(MeldaVikLiveActivity.EXTRA_PARAM, xml);
        MeldaVikLiveActivity activity = Robolectric.buildActivity(MeldaVikLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The XML IndexActivity sends once the front camera ("前置", 0) has been chosen. */
    private static String faceXml() {
        // sCameraId is static, so it is set before the XML is built and stays set for the tests
        // that follow.
        FaceApp.sCameraId = 0;
        return CustomUtil.getInstance().getFaceXML();
    }

    private static CameraSurfaceView cameraView(Activity activity) {
        return (CameraSurfaceView) activity.findViewById(R.id.live_camera_view);
    }

    @Test
    public void faceXmlScreenStopsAtTheLicenceRefusal() {
        // IndexActivity asks for these before it starts the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeldaVikLiveActivity activity = open(faceXml());
        CameraSurfaceView view = cameraView(activity);
        // the system creates the preview surface once the window shows
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The licence check fails with status -18 and the missing-licence-file toast. After that
        // refusal the camera stays closed, no check handler exists, and the screen stays open.
        assertEquals(-18, view.getLicStatus());
        assertEquals("授权失败，授权文件不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(view.getCameraManager().isOpen());
        assertNull(view.getBaseCameraHandler());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedXmlEndsTheScreenWithItsMessage() {
        // A timeOut of 200 is refused while parsing, so the screen finishes as cancelled and shows
        // the parser's message, which is kept in CommonUtil.sMessage and also shown as a toast.
        MeldaVikLiveActivity activity = open("<param><timeOut>200</timeOut></param>");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("timeOut参数错误，请检查是否有非法参数或是参数越界", CommonUtil.sMessage);
        assertEquals(CommonUtil.sMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptsAndPointsFollowTheActions() {
        MeldaVikLiveActivity activity = open(faceXml());
        PointSelectorView points = (PointSelectorView) activity.findViewById(R.id.live_points);
        TextView tip = (TextView) activity.findViewById(R.id.live_tip);

        // The face XML yields two actions, so there are two points with the first selected;
        // onLiving(8) sets the tip for action 8, and onTake moves the selection to the second
        // point.
        assertEquals(2, points.getChildCount());
        assertTrue(points.getChildAt(0).isSelected());
        cameraView(activity).getFaceCallback().onLiving(8);
        assertEquals("请点点头", tip.getText().toString());
        cameraView(activity).getFaceCallback().onTake();
        assertFalse(points.getChildAt(0).isSelected());
        assertTrue(points.getChildAt(1).isSelected());
    }

    @Test
    public void imagesOfTheCheckAreWrittenAndTheirFolderReturned() throws Exception {
        MeldaVikLiveActivity activity = open(faceXml());
        // Short arrays of different lengths, so each written file can be matched to its own input.
        byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, 2};
        byte[] second = {(byte) 0xFF, (byte) 0xD8, 3};
        // what the SDK view's handler hands on once the actions are done
        cameraView(activity).getFaceCallback().onResult(null, Arrays.asList(first, second));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra(MeldaVikLiveActivity.RESULT_PATH);
        // The returned folder ends with a separator, so callers can append file names directly.
        assertTrue(path.endsWith(File.separator));
        assertArrayEquals(first, Files.readAllBytes(new File(path + "face_live0.jpg").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(path + "face_live1.jpg").toPath()));
    }

    @Test
    public void timeoutWithoutAFaceReturnsItsCode() {
        MeldaVikLiveActivity activity = open(faceXml());
        cameraView(activity).getFaceCallback().onLivingError(LiveCode.ERROR_TIME_OUT_NO_FACE);

        assertTrue(activity.isFinishing());
        // The activity finishes with 13 as its result code, not RESULT_CANCELED.
        assertEquals(13, shadowOf(activity).getResultCode());
    }

    @Test
    public void quickPauseAndResumeStopTheRunningCheckFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeldaVikLiveActivity.class);
        intent.putExtra(MeldaVikLiveActivity.EXTRA_PARAM, faceXml());
        ActivityController<MeldaVikLiveActivity> controller = Robolectric.buildActivity(MeldaVikLiveActivity.class, intent).setup();
        CameraSurfaceView view = cameraView(controller.get());
        // the check loop as initCamera starts it once the licence passes
        FaceCheckHandler running = new FaceCheckHandler(view);
        ReflectionHelpers.setField(view, "mBaseCameraHandler", running);
        running.start();

        // After a quick pause and resume the earlier decode thread must be dead, so the old loop
        // is not left running beside whatever resume starts.
        controller.pause().resume();

        assertFalse(((Thread) ReflectionHelpers.getField(running, "decodeThread")).isAlive());
    }
}
