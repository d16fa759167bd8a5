/*
 * Shows the face image captured by the liveness step and sends it to the server for a check.
 * onCreate reads the image file named in the intent, stores it as Base64 in FaceApp.sImageBase64
 * and displays it. onResume then picks the request by FaceApp.sFaceTag: 1 runs getCheckPeople and
 * 2 runs getCheckPeopleToMe. Both requests read the shared FaceApp fields and show mDialog while
 * in flight. On failure they open a dialog whose reload button repeats the request for the current
 * tag. Success leads to ShowInfoActivity, either plainly after res_code "0000" or with the
 * comparison response attached.
 */
package com.android.lk.face.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.lk.face.R;
import com.android.lk.face.app.FaceApp;
import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.handle.LoadGsonHandler;
import com.android.ralvovan.lib.util.FileUtils;
import com.android.ralvovan.lib.util.HttpFactory;
import com.android.ralvovan.lib.util.ImageLoaderUtil;
import com.android.ralvovan.lib.util.JSONUtils;
import com.android.ralvovan.lib.util.Logs;
import com.meldavik.live.MeldaVikLiveActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShowFaceActivity extends BaseActivity {

    private static final String TAG = ShowFaceActivity.class.getSimpleName();

    /**
     * The intent extra holding the capture step's result code, which onCreate compares with
     * RESULT_OK.
     */
    public static final String EXTRA_RESULT_CODE = "extra_result_code";

    @BindView(R.id.imgView)
    ImageView mImageView;

    /**
     * Form field names for getCheckPeople; getCompareFaceParams uses its own names for the same
     * values.
     */
    private static final String LOGINID = "loginId";
    private static final String UID = "uid";
    private static final String IMAGEBASE64 = "imgBase64";

    private String mImgDir;

    private int mResultCode = -1;

    private HttpRequest mHttpRequest;
    ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_face);

        initData();
        Intent intent = getIntent();
        // A missing extra gives -1, which equals Activity.RESULT_OK, so the image branch runs in
        // that case too.
        mResultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1);
        switch (mResultCode) {
            case RESULT_OK:
                String imgPath = intent.getStringExtra(MeldaVikLiveActivity.RESULT_PATH);

                Logs.i(TAG, "imgPath:" + imgPath);
                // Plain concatenation, so imgPath must end with a separator; for example,
                // "/x/live/" gives "/x/live/face_live0.jpg".
                String imagePath = imgPath + "face_live0.jpg";
                try {
                    FaceApp.sImageBase64 = FileUtils.pathToBase64(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When imgPath is null, the previous FaceApp.sImageBase64 is kept, so an older
                    // capture can be shown and sent.
                    if (imgPath != null) {
                        FaceApp.sImageBase64 = null;// 本次的图片读取失败，不沿用上一次的图片
                    }
                }

                // Skipped when no Base64 is held, which leaves the ImageView empty.
                if (FaceApp.sImageBase64 != null) {
                    // 加载上一个界面截取的图片文件
                    ImageLoaderUtil.displayImage("file://" +imagePath, mImageView, ImageLoaderUtil.getNoCacheOptions());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen sends the request again; a tag
        // other than 1 or 2 sends nothing.
        if (FaceApp.sFaceTag == 1) {
            getCheckPeople();
        } else if (FaceApp.sFaceTag == 2){
            getCheckPeopleToMe();
        }
    }

    /**
     * 初始化网络加载框架和进度对话框
     */
    private void initData() {
        mHttpRequest = HttpFactory.getHttpRequest();
        mDialog = new ProgressDialog(this);
        // Not cancelable, so the user waits until onFinish dismisses it.
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.toast_test));
    }

    private void getCheckPeople() {
        Logs.i("getCheckPeople...");
        mHttpRequest.post("https://api.facecheck.example:89/face_service/getCheckPeople4app.shtml", getCheckPeopleParams(), new LoadGsonHandler<String>() {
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
                // The raw reply is parsed into a JSONObject and handed to handle for
                // interpretation.
                handle(JSONUtils.parseStringToJson(response));
            }

            @Override
            public void onFailure(String error, String message) {
                showAlertDialog(getResources().getString(R.string.toast_server_error));
            }
        }, ShowFaceActivity.this);
    }

    private void handle(JSONObject data) {
        Logs.d(data.toString());
        // A missing res_code reads as "", which matches no case and reaches the final retry
        // message.
        String resCode = JSONUtils.getString(data, "res_code", "");
        // "0000" is success and goes straight on to ShowInfoActivity through showInfoBtnClick;
        // "ER2004", for example, shows the plain network-error dialog instead.
        if (resCode.equals("0000")) {
            showInfoBtnClick();
        } else if (resCode.equals("ER1001")) {
            // ER1001 is the only code with its own text: no face was found, please try again.
            showAlertDialog("未检测到人脸请重试");
        } else if (resCode.equals("ER1002")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1003")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1004")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1005")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER1008")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER2001")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER2002")) {
            showAlertDialog("网络异常");
        } else if (resCode.equals("ER2004")) {
            showAlertDialog("网络异常");
        } else {
            // Codes not listed above get the same network-error text plus a request to try again.
            showAlertDialog("网络异常，请重试");
        }
    }

    private Map getCheckPeopleParams() {
        Logs.e("111", "sPersonId" + FaceApp.sPersonId);
        Logs.e("111", "sImageBase64" + FaceApp.sImageBase64);
        Logs.e("111", "sLoginId" + FaceApp.sLoginId);
        Map params = new HashMap();
        // sImageBase64 was set in onCreate, which always runs before onResume starts this request.
        params.put(UID, FaceApp.sPersonId);
        params.put(IMAGEBASE64, FaceApp.sImageBase64);
        params.put(LOGINID, FaceApp.sLoginId);

        return params;
    }

    private void showAlertDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowFaceActivity.this);
        builder.setMessage(text);
        // Not cancelable, so the user must choose either reload or exit.
        builder.setCancelable(false);
        builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tag 2 repeats the comparison; every other tag, including those onResume ignores,
                // falls back to getCheckPeople.
                if (FaceApp.sFaceTag == 2) {
                    getCheckPeopleToMe();
                } else {
                    getCheckPeople();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exit dismisses the dialog and then closes the screen.
                finish();
            }
        });
        builder.create().show();
    }

    private void getCheckPeopleToMe() {
        mHttpRequest.post("https://api.facecheck.example:89/face_service/compareface.shtml", getCompareFaceParams(), new LoadGsonHandler<String>() {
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
                // checkStatus is read from the raw response string; "3" means no face, and any
                // other value, including a missing one read as "", counts as a result.
                String checkStatus = JSONUtils.getString(response, "checkStatus", "");
                if (checkStatus.equals("3")) {
                    showAlertDialog("未检测到人脸");
                } else {
                    //跳转至信息展示界面
                    Intent intent = new Intent(ShowFaceActivity.this, ShowInfoActivity.class);
                    // The unparsed response goes under the "response" key for ShowInfoActivity to
                    // read.
                    intent.putExtra("response", response);
                    startActivityThenKill(intent);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                showAlertDialog(getResources().getString(R.string.toast_server_error));
            }
        }, ShowFaceActivity.this);
    }

    /**
     * Sends the same three values as getCheckPeopleParams under the names personId, loginId and
     * faceImgStr.
     */
    private Map getCompareFaceParams() {
        Map params = new HashMap();
        params.put("personId", FaceApp.sPersonId);
        params.put("loginId", FaceApp.sLoginId);
        params.put("faceImgStr", FaceApp.sImageBase64);
        return params;
    }

    /**
     * Also called from handle on res_code "0000"; this path opens ShowInfoActivity without a
     * response extra.
     */
    @OnClick(R.id.showInfoBtn)
    void showInfoBtnClick() {
        startActivityThenKill(ShowInfoActivity.class);
    }
}
