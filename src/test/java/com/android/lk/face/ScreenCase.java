package com.android.lk.face;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lk.face.activity.IndexActivity;
import com.android.lk.face.activity.LoginActivity;
import com.android.lk.face.activity.ShowFaceActivity;
import com.meldavik.live.MeldaVikLiveActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: the backend stand-in, typing, clicking, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenCase {
    /**
     * Persons known to the backend stub: ZHANG has an enrolled photo and person id 17238, LI has
     * already completed this period, and WANG has no photo.
     */
    static final String ZHANG = "张三";
    static final String ZHANG_ID = "110101198001010010";
    static final String LI = "李娟";
    static final String LI_ID = "110105197506120021";
    static final String WANG = "王强";
    static final String WANG_ID = "110108196509230036";

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackendOnADeviceWithStorage() {
        BackendServer.startOnce();
        // a device's shared storage, mounted, in the legacy mode an app targeting SDK 25 gets
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // the app's requests carry personal data and go over https only: plain http meets a closed port
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Runs only the tasks already due on the main looper. The fake clock does not move.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        // performClick fires the listener even on a disabled view, so enabled is checked first.
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    /** Waits (up to 10 s) for the backend's answer to bring the expected state. */
    static void await(String what, BooleanSupplier done) {
        // Real time, because the backend answers on other threads. idle() after each 50 ms pause
        // delivers what they posted to the main thread.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * setup() carries the activity through create, start and resume. A null intent gives a plain
     * launch.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started (permission requests aside), or null. */
    static Intent started() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Robolectric records permission requests as started activities with no component. These
        // are skipped.
        do {
            intent = shadow.getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The next activity the screen starts, once it has started one; checks its class. */
    static Intent next(Activity activity, Class<?> expected) {
        // A one-element array, because the lambda cannot assign a local.
        Intent[] intent = {null};
        await(expected.getSimpleName(), () -> (intent[0] = started()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Every visible text under the view, one a line. */
    static String texts(View view) {
        // Depth first, skipping GONE and INVISIBLE views with their children. Buttons are
        // TextViews, so their labels are included.
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /** Waits for a showing dialog with this text. */
    static Dialog dialogWith(String text) {
        // Looks through every shown dialog, not only the latest, since another may be on top.
        Dialog[] found = {null};
        await("a dialog with " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void press(Dialog dialog, int button) {
        click(((AlertDialog) dialog).getButton(button));
    }

    /** Types on the app's own keyboard into the focused field; "<" is the delete key. */
    static void type(KeyboardView keyboardView, String keys) {
        // The listener is read by reflection. Each key is found by label and sent with its first
        // code. A character with no key ends the test in get().
        KeyboardView.OnKeyboardActionListener listener =
                ReflectionHelpers.callInstanceMethod(keyboardView, "getOnKeyboardActionListener");
        for (char c : keys.toCharArray()) {
            String label = c == '<' ? "删除" : String.valueOf(c);
            Keyboard.Key key = keyboardView.getKeyboard().getKeys().stream()
                    .filter(k -> label.equals(String.valueOf(k.label))).findFirst().get();
            listener.onKey(key.codes[0], key.codes);
        }
    }

    /** Opens the login screen (the launcher) and waits for its version check to end. */
    static LoginActivity loginScreen() {
        // mDialog is the version-check dialog. Waiting for its dismissal keeps the check's answer
        // from arriving during later steps.
        LoginActivity login = start(LoginActivity.class, null);
        Dialog check = ReflectionHelpers.getField(login, "mDialog");
        await("the version check", () -> shadowOf(check).hasBeenDismissed());
        return login;
    }

    /** Fills the login screen as a user does and presses 登录. */
    static void fill(LoginActivity login, String name, String id) {
        EditText idField = login.findViewById(R.id.editId);
        // Cleared and focused, so the app's keyboard types into the id field.
        idField.setText("");
        idField.requestFocus();
        type(login.findViewById(R.id.keyboardView), id);
        ((EditText) login.findViewById(R.id.editUserName)).setText(name);
        CheckBox agreement = login.findViewById(R.id.agreementCheck);
        // A click toggles the box, so it is only clicked when unchecked.
        if (!agreement.isChecked()) {
            click(agreement);
        }
        click(login.findViewById(R.id.loginBtn));
    }

    /** Logs in (with a GPS fix on the device) and opens the home screen the login leads to. */
    IndexActivity home(String name, String id) {
        // The location permission and a GPS fix let the home screen save a location: 116.4074 and
        // 39.9042.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LoginActivity login = loginScreen();
        fill(login, name, id);
        return start(IndexActivity.class, next(login, IndexActivity.class));
    }

    /** 开始认证 → 前置 with camera and storage allowed: the liveness screen's request. */
    Intent beginAuth(IndexActivity home) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View begin = home.findViewById(R.id.beginAuthBtn);
        await("开始认证 enabled", begin::isEnabled);
        click(begin);
        // Item 0 is "前置".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        next(home, MeldaVikLiveActivity.class);
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /** The liveness screen returns RESULT_OK with a folder holding face_live0.jpg: ShowFace's intent. */
    Intent liveResult(IndexActivity home, byte[] jpeg) throws Exception {
        Intent request = beginAuth(home);
        // nanoTime gives a new folder per call. mkdirs returns false if the folder already exists.
        File dir = new File(app.getExternalCacheDir(), "live" + System.nanoTime());
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "face_live0.jpg"))) {
            out.write(jpeg);
        }
        // The path ends with a separator, like the folder path in IndexActivityTest.
        Intent data = new Intent().putExtra(MeldaVikLiveActivity.RESULT_PATH, dir.getAbsolutePath() + File.separator);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, data);
        idle();
        return next(home, ShowFaceActivity.class);
    }

    /** The enrolled photo of 张三 as the camera would give it, or its negative. */
    static byte[] face(boolean inverted) {
        // A decoded bitmap is immutable, so it is copied before setPixels.
        Bitmap photo = BitmapFactory.decodeFile(System.getProperty("backend.data") + "/photo-17238.png")
                .copy(Bitmap.Config.ARGB_8888, true);
        if (inverted) {
            int[] pixels = new int[photo.getWidth() * photo.getHeight()];
            photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                // Flips the RGB bits and keeps alpha: 0xff102030 becomes 0xffefdfcf.
                pixels[i] ^= 0x00ffffff;
            }
            photo.setPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
