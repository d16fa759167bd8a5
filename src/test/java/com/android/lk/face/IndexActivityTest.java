/*
 * Checks the home screen reached by logging in through ScreenCase.home(): its greeting, notice and
 * saved location, the dialog each error code raises, and the path from the begin button through
 * the permission request to the liveness screen and on to ShowFaceActivity. Backend answers arrive
 * asynchronously, so state is read through await() and dialogWith().
 */
package com.android.lk.face;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.lk.face.activity.IndexActivity;
import com.android.lk.face.activity.ShowFaceActivity;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.utils.CustomUtil;
import com.meldavik.live.MeldaVikLiveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexActivityTest extends ScreenCase {

    @Test
    public void homeWelcomesEnablesBeginShowsNoticeAndSavesLocation() {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        assertEquals("欢迎您，张三", ((TextView) home.findViewById(R.id.loginTitle)).getText().toString());
        // The button stays disabled until the backend's answer arrives, hence the wait.
        await("开始认证 enabled", home.findViewById(R.id.beginAuthBtn)::isEnabled);
        assertEquals(1, FaceApp.sFaceTag);
        await("notice", () -> home.findViewById(R.id.fl_all).getVisibility() == View.VISIBLE);
        // The notice view keeps its text in a private mText field, which is read by reflection.
        assertEquals("关于开展本年度养老保险待遇资格认证的通知",
                ReflectionHelpers.getField(home.findViewById(R.id.stv_notice), "mText"));
        assertEquals(View.GONE, home.findViewById(R.id.fl_all1).getVisibility());
        // The saved coordinates are the GPS fix that home() put on the device, stored as strings.
        assertEquals("116.4074", CustomUtil.getInstance().getString("longitude"));
        assertEquals("39.9042", CustomUtil.getInstance().getString("latitude"));
    }

    @Test
    public void eachErCodeShowsItsDialog() {
        IndexActivity noPhoto = home(WANG, WANG_ID);
        // This person has no photo on file. The positive button reloads and the same dialog comes
        // back; the negative button closes the home screen.
        Dialog dialog = dialogWith("未查询到您的参保照片");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        dialogWith("未查询到您的参保照片");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(noPhoto.isFinishing());

        IndexActivity home = home(ZHANG, ZHANG_ID);
        String repeat = "您的信息重复，请致电400-000-0000咨询。";
        String[][] cases = {
                {"ER1002", repeat}, {"ER1008", repeat}, {"ER1003", "网络异常"}, {"ER1004", "网络异常"},
                {"ER1005", "网络异常"}, {"ER2001", "网络异常"}, {"ER2002", "网络异常"}, {"ER2004", "网络异常"},
                {"ER9999", "网络异常，请重试"},
        };
        for (String[] c : cases) {
            // handle is private, so each res_code is fed to it by reflection, with no network
            // involved.
            ReflectionHelpers.callInstanceMethod(home, "handle", ReflectionHelpers.ClassParameter.from(
                    JSONObject.class, new JSONObject(java.util.Map.of("res_code", c[0]))));
            String text = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
            // texts() ends every line with a newline, so contains(c[1] + "\n") matches a whole
            // line, and the short network message does not match inside the longer one that adds a
            // retry request.
            assertTrue(c[0] + ": " + text, text.contains(c[1] + "\n") && text.contains("重新加载"));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void beginAuthAsksPermissionsStartsLivenessWithFaceXmlAndMapsItsResults() {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        View begin = home.findViewById(R.id.beginAuthBtn);
        await("开始认证 enabled", begin::isEnabled);
        click(begin);
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 is the front camera, the only choice tested.
        assertEquals("前置", choice.getItems()[0].toString());
        choice.clickOnItem(0);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The camera is the third requested permission. Denying it (-1, PERMISSION_DENIED) gives a
        // toast; granting all three (0) starts the liveness screen.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[2]);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0, -1});
        assertEquals("请开启存储和相机权限完成认证", ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0, 0});

        next(home, MeldaVikLiveActivity.class);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        String xml = started.intent.getStringExtra(MeldaVikLiveActivity.EXTRA_PARAM);
        // The action order varies between one of 1 or 2, then one of 7 or 8. It is matched by
        // pattern and cut out before the rest is compared with the stored face XML.
        String anyOrder = "<actionOrder>[12][78]</actionOrder>";
        assertTrue(xml, xml.matches(".*" + anyOrder + ".*"));
        assertEquals(CustomUtil.getInstance().getFaceXML().replaceAll(anyOrder, ""), xml.replaceAll(anyOrder, ""));
        assertTrue(xml, xml.contains("<deviceIdx>0</deviceIdx>") && xml.contains("<headLeft>8</headLeft>")
                && xml.contains("<confidence>85</confidence>"));

        // Result code 12 maps to a failure dialog and RESULT_CANCELED to a toast. RESULT_OK
        // forwards its folder path to ShowFaceActivity and closes home.
        shadowOf(home).receiveResult(started.intent, 12, null);
        idle();
        dialogWith("检活失败,动作幅度过大");
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("取消检活", ShadowToast.getTextOfLatestToast());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(MeldaVikLiveActivity.RESULT_PATH, "/sdcard/live/"));
        idle();
        Intent showFace = next(home, ShowFaceActivity.class);
        assertEquals("/sdcard/live/", showFace.getStringExtra(MeldaVikLiveActivity.RESULT_PATH));
        assertTrue(home.isFinishing());
    }
}
