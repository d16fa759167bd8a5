/*
 * Checks the result screen that follows ShowFaceActivity. result() runs the whole path from the
 * home screen through the face photo into a fresh ShowInfoActivity, and chooses whether the photo
 * matches 张三 and which sFaceTag mode applies. The tests then read the title, message, picture and
 * buttons. The pass case also reads 张三's record out of the BackendServer by reflection to see the
 * location and phone number it received.
 */
package com.android.lk.face;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lk.face.activity.IndexActivity;
import com.android.lk.face.activity.LoginActivity;
import com.android.lk.face.activity.ShowFaceActivity;
import com.android.lk.face.activity.ShowInfoActivity;
import com.android.lk.face.app.FaceApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class ShowInfoActivityTest extends ScreenCase {

    /** 张三's record as the backend stand-in holds it. */
    private static Object zhangRecord() {
        // Walks mBackend, then mData, then its people list by reflection; index 0 is taken to be
        // 张三, as the assertions below rely on.
        List<?> people = getField(getField(getField(BackendServer.startOnce(), "mBackend"), "mData"), "people");
        return people.get(0);
    }

    private static int imageOf(ShowInfoActivity info) {
        // Returns the drawable resource id the shadow recorded, so the screen's picture can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) info.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    private ShowInfoActivity result(boolean samePerson, int mode) throws Exception {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        // The argument is negated, so samePerson true asks for face(false) and a different person
        // asks for face(true).
        Intent intent = liveResult(home, face(!samePerson));
        FaceApp.sFaceTag = mode;
        ShowFaceActivity showFace = start(ShowFaceActivity.class, intent);
        // The intent ShowFace forwards is replayed into a newly started ShowInfoActivity, so the
        // result depends only on that intent and the static FaceApp state.
        return start(ShowInfoActivity.class, next(showFace, ShowInfoActivity.class));
    }

    @Test
    public void passShowsSuccessUploadsLocationAndSendsAValidPhone() throws Exception {
        ShowInfoActivity info = result(true, 1);
        TextView title = info.findViewById(R.id.title);
        await("the result", () -> title.getText().length() > 0);
        assertEquals("认证成功", title.getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.message)).getText().toString().contains("当前参保人：张三"));
        assertEquals(R.drawable.approve_success, imageOf(info));
        assertEquals(View.VISIBLE, info.findViewById(R.id.nextBtn).getVisibility());
        // The upload does not finish with the title, so the backend record is polled until the
        // longitude arrives, and then the latitude is checked once.
        await("location upload", () -> "116.4074".equals(getField(zhangRecord(), "longitude")));
        assertEquals("39.9042", getField(zhangRecord(), "latitude"));

        EditText phone = info.findViewById(R.id.edit_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        // Each refused number breaks one rule: ten digits, twelve digits, a second digit of 2, a
        // letter, and a country-code prefix.
        for (String refused : new String[] {"1381234567", "138123456789", "12812345678", "1381234567a", "+8613812345678"}) {
            phone.setText(refused);
            click(info.findViewById(R.id.nextBtn));
            assertEquals(refused, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            // Resetting the toast stops the next iteration from passing on the previous message.
            ShadowToast.reset();
        }
        // No refused number may open the next screen.
        assertNull(started());
        // Makes a new eleven-digit number on each run so the record's phone changes visibly; for
        // example, nanoTime ending in 12345678 gives 19912345678.
        String number = "199" + String.format("%08d", System.nanoTime() % 100_000_000L);
        phone.setText(number);
        click(info.findViewById(R.id.nextBtn));
        next(info, LoginActivity.class);
        assertEquals(number, getField(zhangRecord(), "phone"));
    }

    @Test
    public void failShowsItsAdviceAndRetryGoesHome() throws Exception {
        // A different person in mode 2 gives the failure screen, with no next button and a retry
        // button.
        ShowInfoActivity info = result(false, 2);
        assertEquals("认证失败", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.message)).getText().toString().startsWith("1、请确保是张三"));
        assertEquals(R.drawable.approve_failure, imageOf(info));
        assertEquals(View.GONE, info.findViewById(R.id.nextBtn).getVisibility());
        TextView retry = info.findViewById(R.id.thsBtn);
        assertEquals("重新认证", retry.getText().toString());
        click(retry);
        next(info, IndexActivity.class);
        assertTrue(info.isFinishing());
    }

    @Test
    public void noResultYetAndUnknownLoginShowDialogs() {
        home(ZHANG, ZHANG_ID);
        FaceApp.sFaceTag = 1;
        // With no intent and mode 1, the test expects the failure dialog.
        start(ShowInfoActivity.class, null);
        dialogWith("认证失败\n");
        // An id the backend does not know leads to the no-login-info dialog instead.
        FaceApp.sLoginId = "unknown";
        start(ShowInfoActivity.class, null);
        dialogWith("未查询到登录信息");
    }
}
