/*
 * Runs the login screen of a face authentication app. The user enters an 18-character ID number on
 * a custom keyboard and a Chinese name; the screen checks both, posts them to a login endpoint and
 * acts on the returned code. On creation it also asks the server for the latest version, offers an
 * update that cannot be dismissed when that version is newer, and requests missing runtime
 * permissions. The ID field can show a masked string while MyTextWatcher keeps the real characters
 * in realStr. check, getLoginParams and saveLoginInfo read realStr, never the field text. initData
 * restores the remembered ID and name, and saveLoginInfo rewrites them after a successful login.
 */
package com.android.lk.face.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.lk.face.R;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.bean.LoginBean;
import com.android.lk.face.service.CustomDownloadService;
import com.android.lk.face.utils.CustomUtil;
import com.android.lk.face.utils.IdcardValidator;
import com.android.lk.face.utils.SPUtil;
import com.android.lk.face.view.ClearEditText;
import com.android.lk.face.view.FancyButton;
import com.android.lk.face.view.KeyboardBuilder;
import com.android.lk.face.view.PaperDialog;
import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.android.ralvovan.lib.util.HttpFactory;
import com.android.ralvovan.lib.util.JSONUtils;
import com.android.ralvovan.lib.util.StringUtils;
import com.android.ralvovan.lib.util.ToastUtils;
import com.meldavik.utils.Logs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.userTextView)
    TextView mUserTextView;
    @BindView(R.id.editId)
    ClearEditText mIdEdit;
    @BindView(R.id.editUserName)
    ClearEditText mUserNameEdit;
    @BindView(R.id.loginBtn)
    FancyButton mLoginBtn;
    @BindView(R.id.rememberCheck)
    CheckBox mCheckBox;
    @BindView(R.id.agreementCheck)
    CheckBox mAgreementCheck;
    @BindView(R.id.keyboardView)
    KeyboardView mKeyboardView;
    @BindView(R.id.userAgreement)
    TextView mUserAgreement;
    /**
     * One progress dialog serves both the version check and the login, so each request sets its
     * message before showing it.
     */
    ProgressDialog mDialog;
    /**
     * Version id from the server, compared in handleVersionInfo against currentVersion to decide
     * whether an update is offered.
     */
    private int newVersion;
    private String mId;
    private String mUserName;
    private HttpRequest mHttpRequest;
    private String apkUrl;
    private int currentVersion;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult hands every result to
     * super without matching this code.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    KeyboardBuilder mKeyboardBuilder;
    private String permissionInfo;
    @BindView(R.id.loginTitle)
    TextView mLoginTitle;
    IdcardValidator iv = new IdcardValidator();
    boolean isFirstEqual18 = false;
    /**
     * Compared with the response's res_code in handle; any other code, including a missing one,
     * takes neither branch.
     */
    private static final String LOGIN_SUCCESS = "000";
    private static final String LOGIN_FAIL = "001";
    private static final String USER_NAME = "userName";
    private static final String CARD_NUM = "cardNum";
    private static final String SOURCE = "source";
    private static final String BZ = "bz";
    private static final String VERSIONID = "versionId";
    /**
     * Sent as the "source" login parameter.
     */
    private String mSource = "android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // an instance brought back to the front is closed instead of shown again
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_login);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Logs.i("onCreate", "LoginActivityLoginActivity");
            // initData must run first because getNewVersion uses mDialog and mHttpRequest, which
            // initData creates.
            initData();
            getNewVersion();
            requestMissingPermissions();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        // Runtime permissions exist only from API 23, so older devices request nothing here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // 相机的权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // 存储的权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // 存储的权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // For these two permissions addPermission either appends to the list or, when the
            // system wants a rationale, skips the request and adds a note to permissionInfo
            // instead.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }

            // requestPermissions is called only when at least one permission is still missing.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * add
     *
     * @param permissionsList
     * @param permission
     * @return true if the user denied it before, false if it is granted or was added to the list
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {// 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            // A rationale is wanted when the user denied the permission before, so it is reported
            // to the caller instead of being added to the list.
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not examined, so the screen goes on whether or not permissions were
        // given.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 登录
     */
    @OnClick(R.id.loginBtn)
    void loginClick() {
        // The login request is sent only after all five checks in check pass.
        if (check()) {
            login();
        }
    }

    @OnCheckedChanged(R.id.rememberCheck)
    void onChecked(boolean isChecked) {
        // Only held in memory here; saveLoginInfo persists it after a successful login.
        isRememberPw = isChecked;
    }

    private void initData() {
        // Each check box gets its own drawable instance with explicit 50x50 bounds, because
        // setCompoundDrawables draws with the bounds already set on the drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.check_box_style);
        drawable.setBounds(0, 0, 50, 50);
        Drawable drawable2 = getResources().getDrawable(R.drawable.check_box_style);
        drawable2.setBounds(0, 0, 50, 50);
        mCheckBox.setCompoundDrawables(drawable, null, null, null);
        mAgreementCheck.setCompoundDrawables(drawable2, null, null, null);
        mUserTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserTextView.getPaint().setAntiAlias(true);
        mUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUserAgreement.getPaint().setAntiAlias(true);
        // Only the ID field uses the custom keyboard; the soft input is hidden in onCreate.
        mKeyboardBuilder = new KeyboardBuilder(this, mKeyboardView, R.xml.keys_layout);
        mKeyboardBuilder.registerEditText(mIdEdit);
        mHttpRequest = HttpFactory.getHttpRequest();
        mIdEdit.addTextChangedListener(new MyTextWatcher());
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.toast_login));

        // Setting the stored ID on mIdEdit fires MyTextWatcher, which rebuilds realStr from it.
        // For an 18-character ID it then shows the masked form, and that setText echo is skipped
        // by the watcher.
        isRememberPw = CustomUtil.getInstance().getBoolean("isRememberPw");
        if (isRememberPw) {
            mIdEdit.setText(CustomUtil.getInstance().getString("id"));
            mUserNameEdit.setText(CustomUtil.getInstance().getString("username"));
        }
        // Setting the stored state also fires onChecked when it changes, keeping isRememberPw in
        // line with the box.
        mCheckBox.setChecked(CustomUtil.getInstance().getBoolean("isRememberPw"));

        // Posted so the styling runs from the UI thread's message queue after onCreate returns.
        mLoginTitle.post(new Runnable() {
            @Override
            public void run() {
                setLoginTitleStyle();
            }
        });
    }

    private void setLoginTitleStyle() {
        int size = (int) mLoginTitle.getTextSize();
        String versionName = CustomUtil.getVersionName();
        SpannableString WordtoSpan = new SpannableString("社会保险人脸认证平台\nV" + versionName);
        WordtoSpan.setSpan(new AbsoluteSizeSpan(size), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字号
        WordtoSpan.setSpan(new AbsoluteSizeSpan(size - 16), 10, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字号
        mLoginTitle.setText(WordtoSpan);
    }


    /**
     * Both link handlers open WebActivity with a fixed page passed under PARAM_URL.
     */
    @OnClick(R.id.userTextView)
    void userTextViewClick() {
        Bundle bundle = new Bundle();
        bundle.putString(WebActivity.PARAM_URL, "http://hx.portal.example/appdownload4show.html");
        startActivity(WebActivity.class, bundle);
    }

    @OnClick(R.id.userAgreement)
    public void onViewClicked() {
        Bundle bundle = new Bundle();
        bundle.putString(WebActivity.PARAM_URL, "http://mz.portal-net.example/agreement.html");
        startActivity(WebActivity.class, bundle);
    }

    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED, value = R.id.editUserName)
    void editUserName(Editable s) {
        // Stays null until the field first changes; check treats null as blank.
        mUserName = s.toString();
    }


    private boolean check() {
        // Validates realStr rather than the field, since the field may be showing asterisks; its
        // length must be exactly 18.
        if (StringUtils.isBlank(realStr) || StringUtils.length(realStr) != 18) {
            showDialog(getString(R.string.text_input_18_id_hint), 1);
            return false;
        }
        if (!iv.isValidatedAllIdcard(realStr)) {
            showDialog(getString(R.string.text_input_effect_id_hint), 1);
            return false;
        }
        if (StringUtils.isBlank(mUserName)) {
            showDialog(getString(R.string.text_name_empty_hint), 1);
            return false;
        }
        // The name must be 2 to 5 characters from U+4E00–U+9FA5 or U+F900–U+FA2D. A
        // three-character Chinese name passes; six characters, or any Latin letter or space,
        // fails.
        if (!validateChinese(mUserName, 2, 5)) {
            showDialog(getString(R.string.text_name1_empty_hint), 1);
            return false;
        }
        if (!mAgreementCheck.isChecked()) {
            showDialog(getString(R.string.text_reading_agreement), 1);
            return false;
        }
        return true;
    }

    public static boolean validateChinese(String chinese, int minLength, int maxLength) {
        String regex = "^[\u4e00-\u9fa5\uf900-\ufa2d]{" + minLength + "," + maxLength + "}$";
        // A blank name returns false before the pattern is compiled.
        if (StringUtils.isBlank(chinese)) {
            return false;
        }
        return Pattern.compile(regex).matcher(chinese).matches();
    }


    private void login() {
        // Reset because getNewVersion switches the shared dialog to the version-check message.
        mDialog.setMessage(getString(R.string.toast_login));
        // The dialog shows on start and is dismissed on finish. The response body goes to handle,
        // while a network failure only shows a toast and leaves the fields as they are.
        mHttpRequest.post("https://api.portal.example:89/face/login4app.shtml", getLoginParams(),
                new LoadGsonHandler<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String response) {
                        handle(JSONUtils.parseStringToJson(response));
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        ToastUtils.show(LoginActivity.this, R.string.toast_network_error);
                    }
                }, this);
    }

    private void handle(JSONObject data) {
        com.android.ralvovan.lib.util.Logs.e(data.toString());

        // res_code defaults to "", which matches neither constant, so such a response does
        // nothing.
        String res_code = JSONUtils.getString(data, "res_code", "");
        int loginStatus = JSONUtils.getInt(data, "loginStatus", 0);
        if (StringUtils.isEquals(res_code, LOGIN_FAIL)) {
            // A failed login clears the stored ID and name but leaves the stored isRememberPw flag
            // unchanged.
            CustomUtil.getInstance().saveString("id", "");
            CustomUtil.getInstance().saveString("username", "");

            String res_message = JSONUtils.getString(data, "res_message", "");
            int showTemplateId = JSONUtils.getInt(data, "showTemplateId", 0);
            // loginStatus 3 with a non-empty checktime replaces this screen with RecordActivity,
            // carrying the time and message. An empty checktime falls through to the dialog below.
            if (loginStatus == 3) {
                String current_time = CustomUtil.dateToString(new Date());
                String checkTime = JSONUtils.getString(data, "checktime", "");
                if (!checkTime.equals("")) {
                    Intent intent = new Intent(this, RecordActivity.class);
                    intent.putExtra(RecordActivity.PARAM_CHECK_TIME, checkTime);
                    intent.putExtra(RecordActivity.PARAM_RES_MESSAGE, res_message);
                    startActivityThenKill(intent);
                    return;
                }
            }

            // The server message may contain HTML, so it is converted to plain text first. API 24
            // and later use the flags overload of Html.fromHtml. showTemplateId is passed on to
            // PaperDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Spanned spanned = Html.fromHtml(res_message, Html.FROM_HTML_MODE_COMPACT);
                String hintText = String.valueOf(spanned);
                showDialog(hintText, showTemplateId);
            } else {
                Spanned spanned = Html.fromHtml(res_message);
                String hintText = String.valueOf(spanned);
                showDialog(hintText, showTemplateId);
            }

        } else if (StringUtils.isEquals(res_code, LOGIN_SUCCESS)) {
            // Login data is stored before this activity is replaced by IndexActivity.
            saveLoginInfo(data);
            startActivityThenKill(IndexActivity.class);
        }
    }

    private void saveLoginInfo(JSONObject data) {
        // The stored ID is realStr, the unmasked value; without remembering, both stored values
        // become empty.
        CustomUtil.getInstance().save("isRememberPw", isRememberPw);
        if (isRememberPw) {
            CustomUtil.getInstance().saveString("id", realStr);
            CustomUtil.getInstance().saveString("username", mUserName);
        } else {
            CustomUtil.getInstance().saveString("id", "");
            CustomUtil.getInstance().saveString("username", "");
        }
        // Static FaceApp fields carry the session to later screens; loginId and personId default
        // to "" when absent.
        FaceApp.sLoginUserName = mUserName;
        FaceApp.sLoginNum = realStr;
        FaceApp.sLoginId = JSONUtils.getString(data, "loginId", "");
        FaceApp.sPersonId = JSONUtils.getString(data, "personId", "");
        // The same response is also parsed with Gson into LoginBean. Face thresholds are written
        // to the "user" preferences only when faceParam is present; otherwise earlier values stay.
        LoginBean bean = new Gson().fromJson(data.toString(),LoginBean.class);
        if (bean.getFaceParam()!=null){
            SPUtil.put(this,"user","mouthDegree",bean.getFaceParam().getMouthDegree());
            SPUtil.put(this,"user","headLeft",bean.getFaceParam().getHeadLeft());
            SPUtil.put(this,"user","headLow",bean.getFaceParam().getHeadLow());
            SPUtil.put(this,"user","headRight",bean.getFaceParam().getHeadRight());
            SPUtil.put(this,"user","eyeDegree",bean.getFaceParam().getEyeDegree());
            SPUtil.put(this,"user","shakeDegree",bean.getFaceParam().getShakeDegree());
            SPUtil.put(this,"user","confidence",bean.getFaceParam().getConfidence());
            SPUtil.put(this,"user","headHigh",bean.getFaceParam().getHeadHigh());
        }
        // addPhoneNumber is stored as "2" when the response lacks it.
        if (bean.getAddPhoneNumber()!=null){
            SPUtil.put(this,"user","addPhoneNumber",bean.getAddPhoneNumber());
        }else {
            SPUtil.put(this,"user","addPhoneNumber","2");
        }
        Log.d("5621315", "saveLoginInfo: "+bean.getAddPhoneNumber());
    }


    private Map getLoginParams() {
        Map params = new HashMap();
        params.put("userName", mUserName);
        // cardNum is sent as realStr, the unmasked ID.
        params.put("cardNum", realStr);
        params.put("source", mSource);
        params.put("type", "lk");
        return params;
    }

    private Map getVersionParams() {
        Map params = new HashMap();
        params.put("bz", "Android");
        // The installed version code goes as a string; currentVersion must be set before this
        // runs.
        params.put("versionId", currentVersion + "");
        return params;
    }


    public void getNewVersion() {
        mDialog.setMessage(getString(R.string.toast_test_version));
        // Read here, before getVersionParams builds the query from it.
        currentVersion = CustomUtil.getVersionCode();
        com.android.ralvovan.lib.util.Logs.i("getNewVersion currentVersion:" + currentVersion);
        mHttpRequest.get("https://lk.portal.example:8081/v/getSystetmVersionInfo.shtml", getVersionParams(),
                new LoadGsonHandler<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mDialog.dismiss();
                    }


                    @Override
                    public void onSuccess(String response) {
                        com.android.ralvovan.lib.util.Logs.i(response);
                        handleVersionInfo(JSONUtils.parseStringToJson(response));
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        // A failed version check is only logged, and login stays available.
                        com.android.ralvovan.lib.util.Logs.e("onFailure message:" + message);
                    }
                }, this);
    }

    private void handleVersionInfo(JSONObject json) {
        // Only "0000" counts as success; the default "0" covers a missing code. With installed
        // version 12 and server id 13 the update dialog opens; with equal ids it does not.
        String res_code = JSONUtils.getString(json, "res_code", "0");
        if (res_code.equals("0000")) {
            newVersion = JSONUtils.getInt(json, "id", 0);
            apkUrl = JSONUtils.getString(json, "downloadUrl", "");
            if (newVersion > currentVersion) {
                showDownLoadDialog();
            }
        }
    }


    private void showAlertDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("温馨提示");
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void showDialog(String text, int showTemplateId) {
        // showTemplateId goes to the PaperDialog constructor; check always passes 1.
        final PaperDialog paperDialog = new PaperDialog(this, R.style.AlertDialogCustom, showTemplateId);
        paperDialog.createDialog();
        paperDialog.setTitle("温馨提示");
        paperDialog.setMessage(text);
        paperDialog.setCancelable(true);
        //positive
        paperDialog.setCheckOnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paperDialog.dismiss();
            }
        });
        paperDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        paperDialog.show();

    }

    private void showDownLoadDialog() {

        // The dialog cannot be cancelled, so the user must update or exit. Update disables the
        // login button and starts CustomDownloadService with apkUrl, while exit closes this
        // activity.
        new AlertDialog.Builder(this).setTitle(R.string.text_new_version)
                .setMessage(R.string.text_new_version_hint)
                .setCancelable(false)
                .setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoginBtn.setEnabled(false);
                        mLoginBtn.setText("更新中...");
                        // 更新
                        Intent intent = new Intent();
                        intent.setAction("com.android.wz.face.service.CustomDownloadService");
                        // Limiting the action intent to this package lets startService accept it,
                        // because API 21 and later refuse implicit service intents.
                        intent.setPackage(getPackageName());
                        intent.putExtra(CustomDownloadService.APK_URL, apkUrl);
                        startService(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.text_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 退出
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back first hides the custom keyboard if it is open and only otherwise leaves the screen.
        if (mKeyboardBuilder != null && mKeyboardBuilder.isCustomKeyboardVisible()) {
            mKeyboardBuilder.hideCustomKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Overwritten in initData from stored settings before the user can act.
     */
    private boolean isRememberPw = true;

    /**
     * Keeps realStr holding the real ID while the field may show a masked copy. displayStr
     * remembers the last masked string produced.
     */
    class MyTextWatcher implements android.text.TextWatcher {
        private String displayStr = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear icon is shown only while the field has focus and text.
            if (mIdEdit.isFocused()) {
                mIdEdit.setClearIconVisible(s.length() > 0);
            }

            int selection = 0;//光标的位置
            // The watcher's own setText calls re-enter it with text equal to displayStr or
            // realStr. Skipping those echoes stops endless recursion.
            if ((!s.toString().trim().equals(displayStr.trim())) && (!s.toString().trim().equals(realStr.trim()))) {
                com.android.ralvovan.lib.util.Logs.d("start=" + start + " before=" + before + "  count=" + count);
                com.android.ralvovan.lib.util.Logs.d("s=" + s);

                // Deletion removes the same span from realStr. This relies on the field and
                // realStr having equal length, which masking keeps because one asterisk replaces
                // one character.
                if (before > 0) {//长度减少表示删除
                    String delStr = realStr.substring(start, (start + before));
                    com.android.ralvovan.lib.util.Logs.d("删除的字符串=" + delStr);
                    String result = realStr.substring(0, start)
                            + realStr.substring(start + before);
                    com.android.ralvovan.lib.util.Logs.d("删除后result=" + result);
                    realStr = result;
                    selection = start;
                }

                // Insertion copies the typed characters into realStr at the same position. For
                // example, realStr "1234" plus "5" typed at start 4 gives "12345", with the cursor
                // set to 5.
                if (count > 0) {//长度增加表示输入
                    CharSequence tmp = s.subSequence(start, start + count);
                    com.android.ralvovan.lib.util.Logs.d("增加的sub str =" + tmp);
                    StringBuilder sb = new StringBuilder(realStr);
                    sb.insert(start, tmp);
                    realStr = sb.toString();
                    selection = start + count;
                }
                com.android.ralvovan.lib.util.Logs.d("realStr= " + realStr + "---length=" + realStr.length());
                displayStr = getDisplayStr(realStr);
                // At 18 characters the field shows the masked form; otherwise it shows realStr in
                // clear. For example, "123456789012345678" is shown as "123456********5678".
                if (s.length() == 18) {
                    String old = mIdEdit.getText().toString().trim();
                    com.android.ralvovan.lib.util.Logs.d("old =" + old + " displayStr = " + displayStr);
                    mIdEdit.setText(displayStr);
                    mIdEdit.setSelection(selection);
                } else {
                    mIdEdit.setText(realStr);
                    mIdEdit.setSelection(selection);
                }
            } else {
                // 字符重复了，不处理！
                com.android.ralvovan.lib.util.Logs.d("字符重复了！！！！！！！！");
            }
        }

        /**
         * Replaces indices 6 through 13, eight characters, with '*' and keeps the length; shorter
         * strings are masked only up to their end.
         */
        private String getDisplayStr(String realStr) {
            //数据隐藏处理
            String result = new String(realStr);
            char[] cs = result.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                if ((i >= 6) && (i <= 13)) {
                    cs[i] = '*';
                }
            }
            return new String(cs);
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Starts as "" so the watcher's substring and trim calls and check never see null.
     */
    private String realStr = "";//实际的字符串内容
}
