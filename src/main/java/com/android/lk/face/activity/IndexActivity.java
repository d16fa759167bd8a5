/*
 * Home screen after login. On creation it posts the stored person and login ids to a check
 * endpoint and the user's name and card number to a notice endpoint. The check's outcome decides
 * whether the start button is enabled, and the notice outcome picks which of two frames is
 * visible. Tapping the button stores a camera choice, makes sure storage and camera permissions
 * are granted on API 23+, and launches MeldaVikLiveActivity for a result, which is forwarded to
 * ShowFaceActivity or turned into a reload dialog. Between onStart and onStop a location listener
 * saves longitude, latitude and address through CustomUtil.
 */
package com.android.lk.face.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anylife.scrolltextview.ScrollTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.bean.NoticeBean;
import com.android.lk.face.service.LocationService;
import com.android.lk.face.utils.CustomUtil;
import com.android.lk.face.utils.GsonUtils;
import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.android.ralvovan.lib.util.HttpFactory;
import com.android.ralvovan.lib.util.JSONUtils;
import com.android.ralvovan.lib.util.Logs;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.meldavik.live.MeldaVikLiveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
    @BindView(R.id.layout)
    LinearLayout mLayout;
    @BindView(R.id.loginTitle)
    TextView mLoginTitle;
    /**
     * The start button is disabled in initData and re-enabled only by a res_code of 0000 or by the
     * check request's failure callback.
     */
    @BindView(R.id.beginAuthBtn)
    LinearLayout mBeginAuthLayout;
    /**
     * Created in initData, which onCreate runs before loadCheckPeople, so both requests find it
     * set.
     */
    private HttpRequest mHttpRequest;
    private SoundPool mSoundPool;
    /**
     * Sample id of the prompt sound, recorded once loading completes and passed to stop in
     * onPause.
     */
    private int mSound;
    @BindView(R.id.rr_notice)
    RelativeLayout rrNotice;
    @BindView(R.id.stv_notice)
    ScrollTextView stvNotice;
    @BindView(R.id.fl_all)
    FrameLayout flAll;
    /**
     * Shown instead of flAll whenever no notice is displayed: count zero, code 201 or a failed
     * request.
     */
    @BindView(R.id.fl_all1)
    FrameLayout flAll1;
    @BindView(R.id.copy)
    TextView copy;
    @BindView(R.id.copy1)
    TextView copy1;
    /**
     * Taken from FaceApp in onStart and used until onStop; the listener also stops the service
     * after its first callback.
     */
    private LocationService locationService;
    /**
     * Filled by mListener from a location fix together with latitude and address, and also
     * persisted through CustomUtil.
     */
    String longitude;
    String latitude;
    String address;
    ProgressDialog mDialog;
    private List<String> list = new ArrayList<>();

    /**
     * Request code for MeldaVikLiveActivity; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_DETECT = 11;

    private static final String UID = "uid";
    private static final String LOGINID = "loginId";
    /**
     * All three permissions are requested together whenever any one of them is missing.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /**
     * Rebuilt on each initPermission call with only the permissions not yet granted.
     */
    List<String> mPermissionList = new ArrayList<>();
    private final int mRequestCode = 100;
    /**
     * Last parsed notice response; when count is positive, the title of its first data entry is
     * shown.
     */
    NoticeBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        ButterKnife.bind(this);
        // Fills the formatted login title with the user name held in FaceApp.
        mLoginTitle.setText(String.format(getString(R.string.text_login_suc), FaceApp.sLoginUserName));
        // initData must run before loadCheckPeople because it creates mHttpRequest and disables
        // the button that the check result later enables.
        initView();
        initData();
        loadCheckPeople();
    }



    /**
     * Sends two independent POST requests through the shared HttpRequest: the identity check,
     * which gates authentication, and the notice query, which decides which frame is visible. Both
     * callbacks change views directly. The reload button of each error dialog reruns both
     * requests.
     */
    private void loadCheckPeople() {
        mHttpRequest.post("https://api.service.example:89/face/loadCheckPeople4app.shtml", getCheckPeopleParams(), new LoadGsonHandler<String>() {
            @Override
            public void onSuccess(String data) {
                handle(JSONUtils.parseStringToJson(data));
                // sFaceTag becomes 1 after any response that reaches onSuccess, including ones
                // that handle() shows as errors, and 2 after a failure.
                FaceApp.sFaceTag = 1;
            }

            @Override
            public void onFailure(String error, String message) {
                Logs.e("error:" + error + " message:" + message);
                FaceApp.sFaceTag = 2;
                // On a transport failure the button is enabled anyway, so authentication can go
                // ahead without a check result.
                mBeginAuthLayout.setBackgroundResource(R.drawable.selector_auth_btn);
                mBeginAuthLayout.setClickable(true);
                mBeginAuthLayout.setEnabled(true);
            }
        }, this);
        mHttpRequest.post("https://api.service.example:89/notice/findAllNotice.shtml", getNoticeParams(), new LoadGsonHandler<String>() {
            @Override
            public void onSuccess(String response) {
                // The parsed bean is read without a null check; the branches below depend on its
                // code and count.
                bean = GsonUtils.json2Bean(response, NoticeBean.class);
                if (bean.code == 200) {
                    // With a positive count only entry 0 is shown, e.g. count 3 still scrolls just
                    // the first title, so data must hold at least one entry whenever count is
                    // above zero.
                    if (bean.count > 0) {
                        flAll.setVisibility(View.VISIBLE);
                        flAll1.setVisibility(View.GONE);
                        stvNotice.setSpeed(2);
                        stvNotice.setText(bean.data.get(0).title);
                    } else {
                        flAll.setVisibility(View.GONE);
                        flAll1.setVisibility(View.VISIBLE);
                    }
                } else if (bean.code == 201){
                    flAll.setVisibility(View.GONE);
                    flAll1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                flAll.setVisibility(View.GONE);
                flAll1.setVisibility(View.VISIBLE);
            }
        }, this);
    }



    /**
     * Maps the check's res_code to the UI. 0000 enables the start button. ER1001, ER1002 and
     * ER1008 show a dialog with a tappable span, and every other value shows a plain reload
     * dialog. A missing res_code defaults to the empty string and falls into the final else.
     */
    private void handle(JSONObject data) {
        Logs.d(data.toString());
        String resCode = JSONUtils.getString(data, "res_code", "");
        if (resCode.equals("0000")) {
            mBeginAuthLayout.setBackgroundResource(R.drawable.selector_auth_btn);
            mBeginAuthLayout.setClickable(true);
            mBeginAuthLayout.setEnabled(true);
        } else if (resCode.equals("ER1001")) {
            // The offset pairs 20,20 here and 10,22 below are character positions in the resource
            // text, so changing those strings means revising these numbers; setSpan throws if end
            // goes past the text length.
            showComplexAlertDialog(getString(R.string.text_photo_fail), 20, 20);
        } else if (resCode.equals("ER1002")) {
            showComplexAlertDialog(getString(R.string.text_info_repeat), 10, 22);
        } else if (resCode.equals("ER1003")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1004")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1005")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1008")) {
            showComplexAlertDialog(getString(R.string.text_info_repeat), 10, 22);
        } else if (resCode.equals("ER2001")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER2002")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER2004")) {
            showAlertDialog("网络异常");
        } else {
            showAlertDialog("网络异常，请重试");
        }
    }

    /**
     * Builds the check request body from the FaceApp ids, logging them first.
     */
    private Map getCheckPeopleParams() {
        Logs.i("uid:" + FaceApp.sPersonId + " loginid:" + FaceApp.sLoginId);
        Map params = new HashMap();
        params.put(UID, FaceApp.sPersonId);
        params.put(LOGINID, FaceApp.sLoginId);
        return params;
    }

    private Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put(UID, FaceApp.sPersonId);
        map.put(LOGINID, FaceApp.sLoginId);
        return map;
    }

    /**
     * The notice query body holds the user name and card number from FaceApp.
     */
    private Map getNoticeParams() {
        Map params = new HashMap();
        params.put("name", FaceApp.sLoginUserName);
        params.put("cardNum", FaceApp.sLoginNum);
        return params;
    }

    /**
     * Non-cancelable two-button dialog, skipped while the activity is finishing so no dialog is
     * attached to a closing window. Reload reruns loadCheckPeople; exit dismisses and finishes the
     * activity.
     */
    private void showAlertDialog(String text) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(text);
            builder.setCancelable(false);
            builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadCheckPeople();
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

    }

    /**
     * Works like showAlertDialog but uses a custom layout whose text carries a TextClick span over
     * [start, end); LinkMovementMethod is what lets the span receive taps.
     */
    private void showComplexAlertDialog(String text, int start, int end) {
        if (!isFinishing()) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.setSpan(new TextClick(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_layout, null);
            TextView textView = linearLayout.findViewById(R.id.hintTv);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannable);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadCheckPeople();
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

    }

    /**
     * Link span that starts a phone call only when CALL_PHONE is already granted; otherwise a tap
     * does nothing, because this class never requests that permission.
     */
    private class TextClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            // 仅在已获得拨号权限时拨打
            if (ActivityCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the span in the paint's link colour and underlined, like a standard link.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(true);
        }

    }

    /**
     * Creates the HTTP client and a SoundPool that plays its prompt as soon as loading finishes.
     * It then disables the start button and prepares a non-cancelable progress dialog.
     */
    private void initData() {
        mHttpRequest = HttpFactory.getHttpRequest();
        // At most one stream plays at a time on the music stream.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mSound = sampleId;
                soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
            }
        });

        // Loading is asynchronous; playback starts in the listener above, not here.
        mSoundPool.load(this, R.raw.loadcheck, 1);

        mBeginAuthLayout.setEnabled(false);
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage("初始化中");

    }

    private void initView() {

    }

    /**
     * Bound through the generated IndexActivity_ViewBinding. The picked item's index, 0 for the
     * first entry and 1 for the second, becomes FaceApp.sCameraId.
     */
    @OnClick(R.id.beginAuthBtn)
    void beginAuthBtnClick() {
        String[] cameraTypes = new String[]{"前置", "后置"};
        new AlertDialog.Builder(this).setTitle("选择摄像头").setItems(cameraTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchCamera(which);
            }
        }).show();
    }

    private void switchCamera(int which) {
        FaceApp.sCameraId = which;
        Logs.i(IndexActivity.class.getSimpleName(), "cameraId:" + FaceApp.sCameraId);
        // Below API 23 permissions are granted at install, so liveness detection starts at once;
        // otherwise initPermission decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        } else {
            Intent intent = new Intent(this, MeldaVikLiveActivity.class);
            // EXTRA_PARAM carries the configuration string from CustomUtil.getFaceXML; the same
            // launch steps are repeated in initPermission and onRequestPermissionsResult.
            intent.putExtra(MeldaVikLiveActivity.EXTRA_PARAM, CustomUtil.getInstance().getFaceXML());
            startActivityForResult(intent, REQUEST_DETECT);
        }

    }

    private void initPermission() {


        // Cleared first so entries from an earlier tap don't count as still missing.
        mPermissionList.clear();
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未被允许的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有未允许的权限
            // The whole permissions array is passed, not just mPermissionList; the outcome arrives
            // in onRequestPermissionsResult with mRequestCode.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {//说明全部已允许
            Intent intent = new Intent(this, MeldaVikLiveActivity.class);
            intent.putExtra(MeldaVikLiveActivity.EXTRA_PARAM, CustomUtil.getInstance().getFaceXML());
            startActivityForResult(intent, REQUEST_DETECT);
        }

    }

    /**
     * Only rr_notice is bound to this method, so the switch has a single real case.
     */
    @OnClick(R.id.rr_notice)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rr_notice:
                startActivity(NoticeActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;

        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                Toast.makeText(this, "请开启存储和相机权限完成认证", Toast.LENGTH_SHORT).show();
            } else {
                //全部权限通过，可以进行下一步操作
                Intent intent = new Intent(this, MeldaVikLiveActivity.class);
                intent.putExtra(MeldaVikLiveActivity.EXTRA_PARAM, CustomUtil.getInstance().getFaceXML());
                startActivityForResult(intent, REQUEST_DETECT);
            }

        }
    }


    /**
     * Registers the listener and starts locating on every onStart. The intent extra "from" picks
     * the option: 0 or absent gives the default option, 1 gives the service's getOption, and any
     * other value leaves the current option in place.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logs.e("onStart");

        // -----------location config ------------
        locationService = ((FaceApp) getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();// 定位SDK
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the prompt and frees the pool's resources.
        mSoundPool.stop(mSound);
        mSoundPool.release();

    }

    /**
     * Pairs with onStart: the listener is unregistered and the service stopped on each stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // -------------location config ------------
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void logDebug(String logMessage) {
        logMessage(logMessage, Color.BLUE);
    }

    private void logError(String logMessage) {
        logMessage(logMessage, Color.RED);
    }

    /**
     * Builds a coloured copy of the message with a trailing newline; the span covers the message
     * but not the newline.
     */
    private void logMessage(String logMessage, int color) {
        Spannable colorfulLog = new SpannableString(logMessage + "\n");
        colorfulLog.setSpan(new ForegroundColorSpan(color), 0, logMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Handles only REQUEST_DETECT results. RESULT_OK forwards the returned intent to
     * ShowFaceActivity and finishes this screen. Codes 11 to 14 open a reload dialog, a cancel
     * shows a toast, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETECT) {
            switch (resultCode) {
                case 12:
                    showAlertDialog("检活失败,动作幅度过大");
                    break;
                case RESULT_OK:
                    // The liveness activity may return no intent, and a blank one keeps the
                    // forward working.
                    if(data == null)
                        data = new Intent();
                    data.setClass(this, ShowFaceActivity.class);
                    // Always RESULT_OK, i.e. -1, because only that case reaches this branch.
                    data.putExtra("extra_result_code", resultCode);
                    startActivity(data);
                    finish();
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, "取消检活", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    showAlertDialog("超时");
                    break;
                case 13:
                    showAlertDialog("超时,未检测到人脸");
                    break;
                case 14:
                    showAlertDialog("超时,未配合动作");
                    break;
                default:
                    break;
            }
        }
    }

    /*****
     *
     * 定位结果回调：保存经纬度和地址，然后停止定位
     *
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        // Reused across callbacks; setLength(0) clears it before each address is built.
        StringBuffer sb = new StringBuffer(256);

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null locations and TypeServerError results save nothing, but the service is still
            // stopped below.
            if(location !=null && location.getLocType()!=BDLocation.TypeServerError){
                sb.setLength(0);
                sb.append("Country");
                sb.append(location.getCountry());
                sb.append("Province");
                sb.append(location.getProvince());
                sb.append("city");
                sb.append(location.getCity());
                sb.append("District");
                sb.append(location.getDistrict());
                sb.append("Street");
                sb.append(location.getStreet());
                sb.append("addr");
                sb.append(location.getAddrStr());
                longitude = String.valueOf(location.getLongitude());
                latitude =  String.valueOf(location.getLatitude());
                // The address is label and value pairs joined without separators, e.g. "Country"
                // followed directly by the country name.
                address =  "" + sb.toString();
                // Persisted through CustomUtil under the keys longitude, latitude and address.
                CustomUtil.getInstance().saveString("longitude", longitude);
                CustomUtil.getInstance().saveString("latitude", latitude);
                CustomUtil.getInstance().saveString("address", address);
            }else{
                sb.append("");
            }
            // Stops after the first callback whatever its outcome; onStop stops the service again.
            locationService.stop();
        }


    };

}
