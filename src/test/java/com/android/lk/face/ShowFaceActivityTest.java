/*
 * Checks the face-photo screen in both values of FaceApp.sFaceTag. Each test builds a live-check
 * result intent from the home screen for 张三 and starts ShowFaceActivity with it. It then looks at
 * the photo, the dialog or the next screen. The same intent is reused for the second run, and
 * sFaceTag is set to 2 only after the first run, which relies on the value home() leaves.
 */
package com.android.lk.face;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.widget.ImageView;

import com.android.lk.face.activity.IndexActivity;
import com.android.lk.face.activity.ShowFaceActivity;
import com.android.lk.face.activity.ShowInfoActivity;
import com.android.lk.face.app.FaceApp;
import com.meldavik.live.MeldaVikLiveActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ShowFaceActivityTest extends ScreenCase {

    @Test
    public void photoIsShownAndSubmittedInBothModes() throws Exception {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        // face(false) supplies the photo bytes, and the intent points at the folder they are
        // written to, which both runs below read.
        Intent intent = liveResult(home, face(false));
        // mode 1 (the home screen reached the face server): the result is then fetched by ShowInfo
        ShowFaceActivity mode1 = start(ShowFaceActivity.class, intent);
        ImageView image = mode1.findViewById(R.id.imgView);
        await("the photo", () -> image.getDrawable() != null);
        assertNull(next(mode1, ShowInfoActivity.class).getStringExtra("response"));

        // mode 2 (the home screen's check failed): the comparison's answer goes to ShowInfo
        FaceApp.sFaceTag = 2;
        ShowFaceActivity mode2 = start(ShowFaceActivity.class, intent);
        assertNotNull(next(mode2, ShowInfoActivity.class).getStringExtra("response"));
    }

    @Test
    public void photoWithoutFaceShowsItsDialogInBothModes() throws Exception {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        Intent intent = liveResult(home, "not an image".getBytes());
        start(ShowFaceActivity.class, intent);
        // Mode 1 reports a missing face with its own text, while mode 2 below uses a different
        // text that ends in a newline.
        dialogWith("未检测到人脸请重试");
        FaceApp.sFaceTag = 2;
        ShowFaceActivity mode2 = start(ShowFaceActivity.class, intent);
        // 重新加载 repeats the comparison, which answers the same
        press(dialogWith("未检测到人脸\n"), DialogInterface.BUTTON_POSITIVE);
        dialogWith("未检测到人脸\n");
        // Neither the first dialog nor the retry may open another screen.
        assertNull(started());
    }

    @Test
    public void aPhotoThatCannotBeReadIsNotReplacedByTheLastOne() throws Exception {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        Intent intent = liveResult(home, face(false));
        // A readable photo is left in FaceApp.sImageBase64 from an earlier check. Deleting
        // face_live0.jpg then makes this check's photo unreadable, and the test expects the
        // no-face dialog rather than a result built from the older base64 image.
        FaceApp.sImageBase64 = Base64.encodeToString(face(false), Base64.NO_WRAP);
        new File(intent.getStringExtra(MeldaVikLiveActivity.RESULT_PATH), "face_live0.jpg").delete();
        start(ShowFaceActivity.class, intent);
        dialogWith("未检测到人脸请重试");
        assertNull(started());
    }
}
