/*
 * Drives the face-capture screen under Robolectric with hand-built params XML. Each test starts
 * the activity through start(), which grants the camera and registers one back-facing camera, then
 * reaches the CameraFragment the screen hosts. Tests feed that fragment blank preview frames, let
 * the main looper's clock run past the timeout, or hand it JPEGs made by jpeg() and check the
 * output with assertColor(). Posted work runs only when a test idles the main looper, so idle() or
 * idleFor() follows each step whose effect is posted. The static fields of FaceApp and the session
 * holder are shared state that tests set and read.
 */
package com.android.lk.face;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.lk.face.activity.FaceTestActivity;
import com.android.lk.face.activity.ShowFaceActivity;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.util.FaceSessionHolder;
import com.ralvovan.phoneface.model.GResult;
import com.ralvovan.phoneface.ui.fragment.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceTestActivityTest {

    /** Two actions: blink, then one drawn from 2, 7, 8; 30 s; last image only; no encryption. */
    private static final String XML = params("<action>2</action><actionList>1278</actionList><actionOrder>1*</actionOrder>");

    /**
     * Wraps the given action tags in one fixed set of params: pupil distance 40 to 200, a 30 s
     * timeOut, outType 0 and cryptType 0. Bad variants are built either from this or by string
     * replace on XML.
     */
    private static String params(String actions) {
        return "<params><pupilDistMin>40</pupilDistMin><pupilDistMax>200</pupilDistMax><isActived>2</isActived>"
                + "<timeOut>30</timeOut><isAudio>1</isAudio><deviceIdx>0</deviceIdx><imgCompress>90</imgCompress>"
                + "<outType>0</outType><cryptType>0</cryptType><version>1.0</version>" + actions + "</params>";
    }

    /**
     * The camera permission and the camera info at index 0 are set before setup() takes the
     * activity through its lifecycle to resumed.
     */
    private static FaceTestActivity start(String xml) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Intent intent = new Intent(app, FaceTestActivity.class).putExtra(FaceTestActivity.EXTRA_PARAMS, xml);
        return Robolectric.buildActivity(FaceTestActivity.class, intent).setup().get();
    }

    private static CameraFragment fragmentOf(FaceTestActivity activity) {
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sampleFragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 240x320 JPEG of one flat colour, so its centre pixel still shows which capture it came
     * from after encoding.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Compares only red and blue of the centre pixel, each within 15 levels to allow for JPEG
     * rounding; those two channels are enough to tell the test colours apart. The failure message
     * shows the pixel in hex.
     */
    private static void assertColor(int expected, byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 16);
    }

    @Test
    public void framesWithoutFaceGiveMinus10AndTheThirdOfferTheRetry() throws Exception {
        // the starter of the screen sets the session's params
        FaceSessionHolder.getInstance().setParams(XML);
        FaceTestActivity activity = start(XML);
        CameraFragment fragment = fragmentOf(activity);
        // isFinished is true once the params parse; the last test shows that it stays false when
        // they are refused.
        assertTrue(fragment.isFinished);
        // the preview surface is ready: Android calls its holder's callbacks, which open the camera
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) fragment.getView()).getChildAt(0);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // The camera manager keeps its Camera in a private field named camera; it is read by
        // reflection to reach the shadow that delivers frames.
        Camera camera = ReflectionHelpers.getField(fragment.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One YUV 4:2:0 preview frame takes 12 bits a pixel, so a 640x480 preview gives
        // 640*480*3/2 = 460800 bytes. Filling it with 0x80 gives flat mid grey with neutral
        // colour, a frame with no face in it.
        byte[] grey = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(grey, (byte) 0x80);

        // FaceApp.sDetectionLevel is 2: the dialog waits for the third window without a face
        for (int miss = 1; miss <= 3; miss++) {
            assertNull(ShadowDialog.getLatestDialog());
            // Moves the main looper's clock on by 5 s, running whatever falls due, before each
            // frame arrives.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            shadowOf(camera).invokePreviewCallback(grey);
            idle();
            assertEquals("未检测到人脸", ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only writes a picture of the screen with its dialog; it asserts nothing.
        saveScreen(activity, dialog);

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent retry = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceTestActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(XML, retry.getStringExtra(FaceTestActivity.EXTRA_PARAMS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeOutRunningOutGivesMinus1AndTheRetryDialog() {
        start(XML);
        // At 29 s the clock is one second short of timeOut 30, so there is no dialog yet; the next
        // second brings the timeout toast and the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("超时", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The dialog lives in its own window, so its decor view is drawn separately, centred over the
     * activity's. The PNG goes to the folder named by system property app.out, or to target.
     */
    private static void saveScreen(FaceTestActivity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        View dialogView = dialog.getWindow().getDecorView();
        // Centring offset example: a 480-wide screen and a 400-wide dialog move x by (480 - 400) /
        // 2 = 40.
        canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        File png = new File(System.getProperty("app.out", "target"), "face-test.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void capturedImageIsKeptSavedUploadedAndShown() throws Exception {
        BackendServer.startOnce();
        FaceApp.sPersonId = "17238";
        FaceApp.sLoginNum = "110101198001010010";
        FaceTestActivity activity = start(XML);

        // Two captures, red then blue, handed straight to the fragment as if the camera had taken
        // them.
        fragmentOf(activity).onImagesCaptured(new ArrayList<>(Arrays.asList(jpeg(Color.RED), jpeg(Color.BLUE))));

        // outType 0: the last image only
        assertColor(Color.BLUE, Base64.decode(FaceApp.sImageBase64, Base64.NO_WRAP));
        // The kept image is also written to a file, whose path the app stores in
        // FaceApp.sTempImgPath.
        File saved = new File(FaceApp.sTempImgPath);
        assertTrue(saved.length() > 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowFaceActivity.class.getName(), next.getComponent().getClassName());
        // the backend's answer to the upload comes back on the main thread and is logged
        String answer = null;
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (answer == null && System.nanoTime() < end) {
            Thread.sleep(50);
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FaceTestActivity")) {
                if (item.msg.contains("res_code")) {
                    answer = item.msg;
                }
            }
        }
        // If nothing came within 10 s, answer is still null and this line fails the test.
        assertTrue(answer, answer.contains("0000") && answer.contains("\"count\""));
    }

    @Test
    public void outTypeOnePacksEveryImageWithItsLength() {
        CameraFragment fragment = fragmentOf(start(XML.replace("<outType>0</outType>", "<outType>1</outType>")));
        List<GResult> results = new ArrayList<>();
        // Replaces the fragment's callback with the list's add, so the GResult it delivers is
        // captured.
        fragment.callback = results::add;
        byte[][] images = {jpeg(Color.RED), jpeg(Color.BLUE)};

        fragment.onImagesCaptured(new ArrayList<>(Arrays.asList(images)));

        GResult result = results.get(0);
        assertEquals(0, result.getReturnCode());
        assertEquals(2, result.getPicCount());
        // Packed layout, read big-endian as ByteBuffer does by default: a 4-byte image count, then
        // for each image a 4-byte length and its bytes. Two images of 3000 and 3100 bytes give 4 +
        // 4 + 3000 + 4 + 3100 = 6112 bytes, and hasRemaining() checks that all of them are used.
        ByteBuffer packed = ByteBuffer.wrap(Base64.decode(result.getImgBase64(), Base64.NO_WRAP));
        assertEquals(2, packed.getInt());
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            byte[] image = new byte[packed.getInt()];
            packed.get(image);
            assertColor(color, image);
        }
        assertFalse(packed.hasRemaining());
    }

    @Test
    public void parseConfigRefusesEachKindOfBadParameter() {
        // Each case pairs broken params with the start of the toast it must raise: timeOut 10
        // where 30 passes, a non-number, a stray tag, a max pupil distance under the min of 40, a
        // 9 in actionList or actionOrder, an ordered action missing from the list, action 2 with a
        // one-entry list, action 3 against a two-character order, and an order starting with 1
        // when the list lacks it.
        String[][] cases = {
                {XML.replace("<timeOut>30", "<timeOut>10"), "timeOut参数错误"},
                {XML.replace("<timeOut>30", "<timeOut>x"), "参数格式NumberFormatException错误"},
                {XML.replace("</params>", "<a></params>"), "解析异常XmlPullParserException"},
                {XML.replace("<pupilDistMax>200", "<pupilDistMax>20"), "pmax <= 0 || pmin <= 0参数错误"},
                {XML.replace("1278", "1279"), "actionList列表动作标示输入错误"},
                {XML.replace("1*", "19"), "actionOrder列表动作序列输入错误s=9"},
                {params("<action>1</action><actionList>12</actionList><actionOrder>3</actionOrder>"), "actionOrder指定的检活动作不属于actionList"},
                {params("<action>2</action><actionList>1</actionList><actionOrder>1*</actionOrder>"), "ciphers.size() <actionList.length()"},
                {XML.replace("<action>2", "<action>3"), "action !=actionOrder.length()"},
                {params("<action>2</action><actionList>27</actionList><actionOrder>1*</actionOrder>"), "actionOrder动作标示输入错误"},
        };
        // Each case starts a fresh activity; startsWith lets a message carry extra detail after
        // the expected text.
        for (String[] c : cases) {
            CameraFragment fragment = fragmentOf(start(c[0]));
            assertFalse(c[1], fragment.isFinished);
            assertTrue(c[1] + " / " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(c[1]));
        }
    }
}
