/*
 * Shows the result of a face check and lets the user confirm or change a phone number before
 * leaving. After binding views, onCreate picks a source from FaceApp.sFaceTag: tag 1 posts loginId
 * to the check-status endpoint, and tag 2 parses JSON passed in the "response" extra. Both sources
 * feed handle, which fills the screen, sets status and reports location. status then decides what
 * thsBtn does, and the buttons lead through updatePhone to exit or to login. initData creates the
 * progress dialog and HTTP client that every request shares.
 */
package com.android.lk.face.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.handle.UserInfo;
import com.android.lk.face.utils.CustomUtil;
import com.android.lk.face.utils.MediaUtil;
import com.android.lk.face.utils.SPUtil;
import com.android.lk.face.view.ClearEditText;
import com.android.lk.face.view.FancyButton;
import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.android.ralvovan.lib.util.GsonUtil;
import com.android.ralvovan.lib.util.HttpFactory;
import com.android.ralvovan.lib.util.JSONUtils;
import com.android.ralvovan.lib.util.Logs;
import com.panxw.aes.jni.AESCryptor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShowInfoActivity extends BaseActivity {
  private static final String UID = "uid";
  private static final String TITLE = "title";
  private static final String DETAIL = "detail";
  private static final String RES_MESSAGE = "res_message";
  private static final String LOGINID = "loginId";
  private static final String CHECKSTATUS = "checkStatus";
  /**
   * 1 after a passed check and 2 after a failed one. It starts at 1, so thsBtnClick takes the
   * success path until handle says otherwise.
   */
  private int status = 1;
  @BindView(R.id.title)
  TextView mTitleTextView;
  private HttpRequest mHttpRequest;
  @BindView(R.id.layout)
  LinearLayout mLayout;
  @BindView(R.id.message)
  TextView message;
  @BindView(R.id.nextBtn)
  com.android.lk.face.view.FancyButton mNextBtn;
  @BindView(R.id.thsBtn)
  Button mThsBtn;
  @BindView(R.id.edit_phone)
  ClearEditText mEditText;
  /**
   * Phone number returned by the server. thsBtnClick skips the upload when the typed number equals
   * it.
   */
  private String mPhone;
  @BindView(R.id.copyImg)
  ImageView mCopyImg;
  @BindView(R.id.copy)
  TextView mCopy;
  @BindView(R.id.img)
  ImageView mImg;
  private String failureHtml = "<a>认证失败</a>";
  private String successHtml =
    "<a>认证成功，无需进行其他操作</a>";
  private String noticeHtml =
    "<a>1、请确保是<strong>张三（000000****0000）</strong>本人认证；<br>2、请到光线良好的地方重新认证；<br>3、" +
      "若多次认证不成功，请到社保机构咨询办理。</a>";
  private String personInfoHtml =
    "<a>当前参保人：张三<br>身份证号：000000****0000<br>地址：某市某县某镇某村</a>";
  private String htmlSample =
    "<html><head><title>TextView使用HTML</title></head><body><p><strong>强调</strong></p><p><em>斜体</em></p>"
      +
      "<p><a href=\"http://www.dreamdu.com/xhtml/\">超链接HTML入门</a>学习HTML!</p><p><font "
      +
      "color=\"#aabb00\">颜色1</p><p><font color=\"#00bbaa\">颜色2</p><h1>标题1</h1><h3>标题2</h3><h6>标" +
      "题3</h6><p>大于>小于<</p><p>下面是网络图片</p><img " +
      "src=\"http://avatar.example/0/3/8/2_user" +
      ".jpg\"/></body></html>";
  /**
   * initData sets this dialog's message, and updatePhone replaces it. The replacement stays for
   * any later show, including a reload through getCheckPeople.
   */
  ProgressDialog mDialog;
  private SoundPool mSoundPool;
  private int mSound;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_info);
    ButterKnife.bind(this);
    // The phone field is shown only when the stored flag is exactly "1". A missing value or any
    // other string hides it.
    String addPhoneNumber = SPUtil.getString(ShowInfoActivity.this, "user", "addPhoneNumber", null);
    Log.d("5621315", "onCreate: " + addPhoneNumber);
    if (addPhoneNumber != null && addPhoneNumber.equals("1")) {
      mEditText.setVisibility(View.VISIBLE);
    } else {
      mEditText.setVisibility(View.GONE);
    }
    // initData must run first, because the request callbacks and handle use mDialog and
    // mHttpRequest.
    initData();
    selectInterface();
  }

  private void initData() {
    mHttpRequest = HttpFactory.getHttpRequest();
    mDialog = new ProgressDialog(this);
    mDialog.setCancelable(false);
    mDialog.setMessage(getString(R.string.toast_info));
  }

  private void getCheckPeople() {
    // The dialog covers the request from onStart to onFinish. A failure opens the reload/exit
    // dialog.
    mHttpRequest.post("https://api.face.example:89/face_api/getCheckStatus.shtml", getCheckStatusParams(),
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
          Log.d("GET_TEST_RESULT", "onSuccess: " + response);
          JSONObject json = JSONUtils.parseStringToJson(response);
          handle(json);
        }

        @Override
        public void onFailure(String errorNo, String strMsg) {
          Log.d("GET_TEST_RESULT", "onFailure: " + strMsg);
          Log.d("GET_TEST_RESULT", "onFailure: " + errorNo);
          showAlertDialog(getResources().getString(R.string.toast_server_error));
        }
      }, this);
  }

  /**
   * Reads title and detail from res_message, checkStatus from the top level and phone from the
   * detail object. Missing keys give "" or -1. Example:
   * {"checkStatus":2,"res_message":{"title":"t","detail":"d"}} shows t and d, sets status to 2,
   * turns thsBtn into the retry button and hides nextBtn.
   */
  private void handle(JSONObject json) {
    Logs.d(json.toString());
    JSONObject resMessage = JSONUtils.getJSONObject(json, RES_MESSAGE, new JSONObject());
    String title = JSONUtils.getString(resMessage, TITLE, "");
    String detail = JSONUtils.getString(resMessage, DETAIL, "");
    int checkStatus = JSONUtils.getInt(json, CHECKSTATUS, -1);
    JSONObject jsonObjects = JSONUtils.getJSONObject(json, DETAIL, new JSONObject());
    mPhone = JSONUtils.getString(jsonObjects, "phone", "");
    // A known phone number pre-fills the field. An empty one leaves the field as it is.
    if (!TextUtils.isEmpty(mPhone)) {
      mEditText.setText(mPhone);
    }
    if (checkStatus == 1) {
      status = 1;
      onloadSuccess(title, detail);
      mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
      mTitleTextView.setTextSize(22);
      mImg.setImageDrawable(getResources().getDrawable(R.drawable.approve_success));
      MediaUtil.getInstance().play(this, R.raw.tcsuccess);
    } else if (JSONUtils.getInt(json, CHECKSTATUS, -1) == 2) {
      onloadSuccess(title, detail);
      mTitleTextView.setTextColor(getResources().getColor(R.color.color_black));
      mTitleTextView.setTextSize(24);
      status = 2;
      mThsBtn.setBackgroundColor(Color.parseColor("#0a447e"));
      mThsBtn.setText("重新认证");
      mThsBtn.setTextColor(Color.parseColor("#FFFFFF"));
      // This must come after onloadSuccess, which makes nextBtn visible. In the reverse order the
      // button would stay visible after a failure.
      mNextBtn.setVisibility(View.GONE);
      mImg.setImageDrawable(getResources().getDrawable(R.drawable.approve_failure));
    } else if (JSONUtils.getInt(json, CHECKSTATUS, -1) == 0) {
      showAlertDialog("认证失败");
    } else {
      // For any other status, including -1 when checkStatus is absent, the top-level res_message
      // string (or a default text) becomes the dialog message, and the layout is not filled.
      String resMessage1 = JSONUtils.getString(json, RES_MESSAGE, "加载失败");
      showAlertDialog(resMessage1);
    }
    // Location is reported after every response, whatever the status. Its result is only logged
    // and never changes the screen.
    mHttpRequest.post("https://api.face.example:89/face_api/location.shtml", getLocationParams(),
      new LoadGsonHandler<String>() {
        @Override
        public void onSuccess(String response) {
          Logs.e("onSuccess");
        }

        @Override
        public void onFailure(String errorNo, String strMsg) {
          Logs.e(strMsg);
        }
      }, getApplication());
  }

  /**
   * Shows the content block and nextBtn and renders title and detail as HTML. The overload that
   * takes flags exists only from API 24, so older versions use the single-argument form.
   */
  private void onloadSuccess(String title, String detail) {
    mLayout.setVisibility(View.VISIBLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      mTitleTextView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
      message.setText(Html.fromHtml(detail, Html.FROM_HTML_MODE_COMPACT));
    } else {
      mTitleTextView.setText(Html.fromHtml(title));
      message.setText(Html.fromHtml(detail));
    }
    mNextBtn.setVisibility(View.VISIBLE);
  }

  /**
   * 身份证号替换星号
   *
   * @param info 身份证
   */
  private String getHideCardNum(String info) {
    String replacedStr = "";
    // A null input yields an empty string, not null.
    if (info == null) {
      return replacedStr;
    } else {
      String strTemp = new String(info);
      char[] cT = strTemp.toCharArray();
      for (int i = 0; i < cT.length; i++) {
        // Masks positions 6 to 13 inclusive, which is eight characters. An 18-character ID keeps
        // its first six and last four characters. A 10-character string keeps only its first six,
        // and a string of six characters or fewer comes back unchanged.
        if (i >= 6 && i <= 13)
        {
          cT[i] = '*';
        }
      }
      replacedStr = new String(cT); // char->String
      return replacedStr;
    }
  }

  /**
   * The dialog cannot be cancelled, so the user must choose. Reload fetches again only when
   * sFaceTag is 1 and otherwise just closes the dialog. Exit finishes the activity.
   */
  private void showAlertDialog(String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(msg);
    builder.setCancelable(false);
    builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (FaceApp.sFaceTag == 1) {
          getCheckPeople();
        }
        dialog.dismiss();
      }
    });
    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
      }
    });
    builder.create().show();
  }

  private Map getCheckStatusParams() {
    Map map = new HashMap<>();
    map.put(LOGINID, FaceApp.sLoginId);
    Log.d("GET_TEST_RESULT", "getParams: " + map.toString());
    return map;
  }

  /**
   * 保存用户信息
   *
   * @param cardNum 身份证号
   * @param address 地址
   */
  private Map getSaveUserParams(String cardNum, String address) {
    // Serialises the user details with Gson, AES-encrypts the UTF-8 bytes and hex-encodes the
    // result under the single key reqJson.
    UserInfo userInfo = new UserInfo();
    userInfo.setPeopleName(FaceApp.sPersonId);
    userInfo.setUserName(FaceApp.sLoginUserName);
    userInfo.setIdcard(cardNum);
    userInfo.setAddres(address);
    userInfo.setMversion(android.os.Build.MODEL);
    userInfo.setAndroidVersion(android.os.Build.VERSION.RELEASE);
    String json = GsonUtil.getInstance().getGson().toJson(userInfo);
    Logs.i("json:" + json);
    String enJson = "";
    // If encoding or encryption throws, the exception is only printed and reqJson holds an empty
    // string.
    try {
      byte[] enBytes = AESCryptor.encrypt(json.getBytes("UTF-8"));
      enJson = AESCryptor.bytes2HexStr(enBytes);
      Logs.i("enJson:" + enJson);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    Map map = new HashMap<>();
    map.put("reqJson", enJson);
    return map;
  }

  /**
   * With status 1, a non-empty invalid number shows a toast. A valid number that differs from
   * mPhone goes to updatePhone(1). An empty or unchanged number ends the process at once through
   * finish, finishAffinity and System.exit. With status 2, the button restarts the flow at
   * IndexActivity.
   */
  @OnClick(R.id.thsBtn) void thsBtnClick() {
    if (status == 1) {
      String s = mEditText.getText().toString();
      if (!TextUtils.isEmpty(s) && !isPhoneNumber(s)) {
        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
      } else if (!TextUtils.isEmpty(s) && isPhoneNumber(s) && !s.equals(mPhone)) {
        updatePhone(1);
      } else {
        finish();
        finishAffinity();
        System.exit(0);
      }
    } else if (status == 2) {
      Intent intent = new Intent(this, IndexActivity.class);
      startActivity(intent);
      finish();
    }
  }

  /**
   * Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9. So
   * 13000000000 passes, while 12000000000 and any 10-digit string fail. Because of the anchors,
   * find behaves like a full match.
   */
  public boolean isPhoneNumber(String phonenumber) {
    String pattern = "^1[3-9]\\d{9}$";
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(phonenumber);
    return m.find();
  }

  /**
   * Sends the typed phone with loginId and personId by GET. On code 200, id picks what follows: 1
   * exits the process, and 2 clears the saved id and username and hands off to LoginActivity. An
   * empty response or any other code only dismisses the dialog and leaves the user on this screen.
   */
  private void updatePhone(int id) {
    HashMap<String, String> map = new HashMap<>();
    map.put("phone", mEditText.getText().toString());
    map.put(LOGINID, FaceApp.sLoginId);
    map.put("personId", FaceApp.sPersonId);
    mDialog.setMessage("上传中，请稍等");
    mDialog.show();
    HttpFactory.getHttpRequest()
      .get("https://api.face.example:89/face_api/updatePhone.shtml", map, new LoadGsonHandler<String>() {
        @Override
        public void onSuccess(String response) {
          mDialog.dismiss();
          Log.d("4689423", "onSuccess: " + response);
          if (!TextUtils.isEmpty(response)) {
            if (JSONUtils.getInt(response, "code", -1) == 200) {
              if (id == 1) {
                finish();
                finishAffinity();
                System.exit(0);
              } else if (id == 2) {
                CustomUtil.getInstance().saveString("id", "");
                CustomUtil.getInstance().saveString("username", "");
                startActivityThenKill(LoginActivity.class);
              }
            }
          }
        }

        @Override
        public void onFailure(String errorNo, String strMsg) {
          mDialog.dismiss();
          Toast.makeText(ShowInfoActivity.this, R.string.toast_server_error, Toast.LENGTH_SHORT).show();
          Log.d("4689423", "onFailure: " + strMsg);
        }
      }, this);
  }

  /**
   * Unlike thsBtnClick, this uploads a valid number even when it equals mPhone, using
   * updatePhone(2). An empty field skips the upload and clears the saved id and username before
   * going to LoginActivity.
   */
  @OnClick(R.id.nextBtn) public void nextBtnClicked() {
    String s = mEditText.getText().toString();
    if (!TextUtils.isEmpty(s) && !isPhoneNumber(s)) {
      Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
    } else if (!TextUtils.isEmpty(s) && isPhoneNumber(s)) {
      updatePhone(2);
    } else {
      CustomUtil.getInstance().saveString("id", "");
      CustomUtil.getInstance().saveString("username", "");
      startActivityThenKill(LoginActivity.class);
    }
  }

  /**
   * For any sFaceTag other than 1 or 2, nothing is loaded and handle never runs.
   */
  private void selectInterface() {
    if (FaceApp.sFaceTag == 1) {
      getCheckPeople();
    } else if (FaceApp.sFaceTag == 2) {
      getCheckPeopleToMe();
    }
  }

  private void getCheckPeopleToMe() {
    // The caller must put the already fetched check response in the "response" extra. It then goes
    // through the same handle path as a network result.
    String stringExtra = getIntent().getStringExtra("response");
    JSONObject json = JSONUtils.parseStringToJson(stringExtra);
    handle(json);
  }

  private Map getLocationParams() {
    Map map = new HashMap<>();
    map.put(UID, FaceApp.sPersonId);
    map.put(LOGINID, FaceApp.sLoginId);
    map.put("longitude", CustomUtil.getInstance().getString("longitude"));
    map.put("latitude", CustomUtil.getInstance().getString("latitude"));
    map.put("address", CustomUtil.getInstance().getString("address"));
    return map;
  }
}
