/*
 * Tests the login screen and the screens it opens: the title, the update offer and download, input
 * checks typed on the app's own keyboard, the server's refusals, the remember-me refill, the
 * record screen for someone already checked, and the web pages. Most tests open the screen through
 * loginScreen(), which waits for the version check. fill() types the ID key by key as a user
 * would. The backend answers asynchronously, so results are read through await(), next() and
 * dialogWith().
 */
package com.android.lk.face;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lk.face.activity.IndexActivity;
import com.android.lk.face.activity.LoginActivity;
import com.android.lk.face.activity.RecordActivity;
import com.android.lk.face.activity.WebActivity;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.service.CustomDownloadService;
import com.android.lk.face.view.PaperDialog;
import com.android.ralvovan.lib.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ScreenCase {

    /**
     * Fails unless the latest dialog is a showing PaperDialog, then returns its content text.
     */
    private static String paperMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaperDialog && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.paper_dialog_contentText)).getText().toString();
    }

    @Test
    public void launcherShowsTitleWithVersionName() {
        // The intent is resolved from the manifest, so this proves that the login screen is the
        // launcher's entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, launch);
        // The title carries the app's version name on a second line.
        assertEquals("社会保险人脸认证平台\nV1.0.2", ((TextView) login.findViewById(R.id.loginTitle)).getText().toString());
    }

    /** The app on a device whose external storage is unavailable, which gives no external cache folder. */
    public static class NoExternalStorage extends FaceApp {
        /**
         * Returning null makes the app fall back to its internal cache, which the test checks in
         * FileUtils.EXTERNAL_CACHE_DIR.
         */
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    @Config(application = NoExternalStorage.class)
    public void appStartsWithoutExternalStorageOnItsInternalCache() {
        // @Config swaps in this application class for this one test.
        assertTrue(app instanceof NoExternalStorage);
        loginScreen();
        assertEquals(app.getCacheDir().getAbsolutePath(), FileUtils.EXTERNAL_CACHE_DIR);
    }

    @Test
    public void olderInstalledVersionIsOfferedTheServedOneWhichDownloadsAndAsksToInstall() throws Exception {
        LoginActivity current = loginScreen();
        // With the installed version current, no dialog is left showing and login stays enabled.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(current.findViewById(R.id.loginBtn).isEnabled());

        // Lowering the installed versionCode to 1 makes the served version newer, so the next
        // check offers the update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        LoginActivity login = loginScreen();
        press(dialogWith("发现新版本"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("更新中...", ((TextView) login.findViewById(R.id.loginBtn)).getText().toString());
        // The update starts a service; resolving its intent confirms which one.
        Intent intent = shadowOf(login).getNextStartedService();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertEquals(CustomDownloadService.class.getName(), info.serviceInfo.name);

        // Robolectric does not run started services by itself, so the test builds and runs this
        // one; the download ends by starting an installer intent.
        Robolectric.buildService(CustomDownloadService.class, intent).create().startCommand(0, 1);
        Intent[] started = {null};
        // A one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals.
        await("installer", () -> (started[0] = started()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK the backend serves, read from the folder in system property backend.data, must
        // match both the copy saved in shared storage and what the installer's content URI yields.
        byte[] served = Files.readAllBytes(Paths.get(System.getProperty("backend.data"), "faceapp-1.0.2.apk"));
        assertArrayEquals(served, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "faceCache/faceapp.apk").toPath()));
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedIdAndNameLogInToHome() {
        LoginActivity login = loginScreen();
        fill(login, ZHANG, ZHANG_ID);
        // The field shows the first six and last four digits with eight stars between them, while
        // the full number still reaches FaceApp.sLoginNum.
        assertEquals("110101********0010", ((EditText) login.findViewById(R.id.editId)).getText().toString());
        next(login, IndexActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(ZHANG_ID, FaceApp.sLoginNum);
        assertEquals("17238", FaceApp.sPersonId);
    }

    @Test
    public void refusedLoginShowsTheServersMessageInItsTemplate() {
        LoginActivity login = loginScreen();
        // An ID that is not on file: the server's text comes back in the app's template, with the
        // ID masked the same way.
        fill(login, ZHANG, "11010119900307002X");
        await("refusal", () -> ShadowDialog.getLatestDialog() instanceof PaperDialog);
        assertEquals("未查询到身份证号为110101********002X的参保信息，请核对后重新输入。", paperMessage().trim());

        LoginActivity other = loginScreen();
        // A known ID with the wrong name: the message says the two differ, is laid out from the
        // start edge, and no screen opens.
        fill(other, LI, ZHANG_ID);
        await("refusal", () -> ShadowDialog.getLatestDialog() instanceof PaperDialog);
        assertTrue(paperMessage().contains("不一致"));
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.paper_dialog_contentText);
        // The relative mask keeps only the horizontal part of the gravity, so START is compared
        // whatever the vertical gravity is.
        assertEquals(Gravity.START, content.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertNull(started());
    }

    @Test
    public void alreadyCheckedPersonSeesTheRecordThenGoesOnOrExits() {
        LoginActivity login = loginScreen();
        fill(login, LI, LI_ID);
        // This person is already checked, so login leads to the record screen instead of home.
        Intent intent = next(login, RecordActivity.class);
        RecordActivity record = start(RecordActivity.class, intent);
        assertEquals("您本期已完成认证", ((TextView) record.findViewById(R.id.titleText)).getText().toString());
        assertEquals("参保人李娟（110105********0021）已于2025-03-15 09:30:00完成本期认证，无需重复认证。",
                ((TextView) record.findViewById(R.id.detailText)).getText().toString());
        // nextBtn returns to login and closes the record screen; exitBtn, tested on a second
        // instance, only closes it.
        click(record.findViewById(R.id.nextBtn));
        next(record, LoginActivity.class);
        assertTrue(record.isFinishing());

        RecordActivity again = start(RecordActivity.class, intent);
        click(again.findViewById(R.id.exitBtn));
        assertTrue(again.isFinishing());
        assertNull(started());
    }

    @Test
    public void rememberMeRefillsIdAndNameOnTheNextStart() {
        LoginActivity first = loginScreen();
        // Remember-me starts out checked.
        assertTrue(((CheckBox) first.findViewById(R.id.rememberCheck)).isChecked());
        fill(first, ZHANG, ZHANG_ID);
        next(first, IndexActivity.class);

        LoginActivity second = loginScreen();
        assertEquals("110101********0010", ((EditText) second.findViewById(R.id.editId)).getText().toString());
        assertEquals(ZHANG, ((EditText) second.findViewById(R.id.editUserName)).getText().toString());
        // A new screen leaves the agreement unchecked, so it is clicked on before logging in with
        // the refilled fields and remember-me switched off.
        click(second.findViewById(R.id.rememberCheck));
        click(second.findViewById(R.id.agreementCheck));
        click(second.findViewById(R.id.loginBtn));
        next(second, IndexActivity.class);

        LoginActivity third = loginScreen();
        // After a login with remember-me off, the next start has empty fields and the box
        // unchecked.
        assertEquals("", ((EditText) third.findViewById(R.id.editId)).getText().toString());
        assertEquals("", ((EditText) third.findViewById(R.id.editUserName)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.rememberCheck)).isChecked());
    }

    @Test
    public void guideAndAgreementOpenWebActivityWhichLoadsReloadsAndShowsErrors() {
        LoginActivity login = start(LoginActivity.class, null);
        // The guide link opens WebActivity with the guide page in PARAM_URL.
        click(login.findViewById(R.id.userTextView));
        assertEquals("http://hx.portal.example/appdownload4show.html",
                next(login, WebActivity.class).getStringExtra(WebActivity.PARAM_URL));
        click(login.findViewById(R.id.userAgreement));
        Intent intent = next(login, WebActivity.class);

        // The agreement's intent is started for real so the WebView's loading can be checked.
        WebActivity web = start(WebActivity.class, intent);
        WebView webView = web.findViewById(R.id.webView);
        String url = "http://mz.portal-net.example/agreement.html";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. The error layout replaces the WebView,
        // and imgBtn loads the same URL again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url);
        assertEquals(android.view.View.VISIBLE, web.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(android.view.View.GONE, webView.getVisibility());
        click(web.findViewById(R.id.imgBtn));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void idChecksMaskingAndNameRuleEachRefuseOnce() {
        LoginActivity login = loginScreen();
        EditText id = login.findViewById(R.id.editId);
        EditText name = login.findViewById(R.id.editUserName);
        // Refusals: an empty or 17-digit ID; 18 digits that differ from a valid ID only in the
        // last character; region code 99; an impossible birth date; and an empty, one-character,
        // six-character or Latin name.
        String[][] cases = {
                {"", ZHANG, "请输入18位身份证号码"},
                {"11010119800101001", ZHANG, "请输入18位身份证号码"},
                {"110101198001010011", ZHANG, "请输入有效的身份证号码"},
                {"990101198001010014", ZHANG, "请输入有效的身份证号码"},
                {"11010119800230001X", ZHANG, "请输入有效的身份证号码"},
                {ZHANG_ID, "", "请输入姓名"},
                {ZHANG_ID, "张", "姓名须为2至5个汉字"},
                {ZHANG_ID, "张三李四王五", "姓名须为2至5个汉字"},
                {ZHANG_ID, "Tom", "姓名须为2至5个汉字"},
        };
        // The agreement is checked only once; each case is dismissed with the dialog's button
        // before the next one runs.
        click(login.findViewById(R.id.agreementCheck));
        for (String[] c : cases) {
            // The field is cleared and focused because type() sends keys to the focused field.
            id.setText("");
            id.requestFocus();
            type(login.findViewById(R.id.keyboardView), c[0]);
            name.setText(c[1]);
            click(login.findViewById(R.id.loginBtn));
            assertEquals(Arrays.toString(c), c[2], paperMessage());
            ShadowDialog.getLatestDialog().findViewById(R.id.paper_dialog_checkButton).performClick();
        }
        // 18 characters show masked; one deleted shows the 17 typed; the real number is kept
        type(login.findViewById(R.id.keyboardView), "<");
        // The last case left the valid ID typed, so deleting one character shows 17 digits in
        // full.
        assertEquals("11010119800101001", id.getText().toString());
        type(login.findViewById(R.id.keyboardView), "0");
        assertEquals("110101********0010", id.getText().toString());
        name.setText(ZHANG);
        // Unchecking the agreement blocks login with its own message; checking it again lets the
        // same input through.
        click(login.findViewById(R.id.agreementCheck));
        click(login.findViewById(R.id.loginBtn));
        assertEquals("请先阅读并同意用户协议", paperMessage());
        click(login.findViewById(R.id.agreementCheck));
        click(login.findViewById(R.id.loginBtn));
        next(login, IndexActivity.class);
    }
}
