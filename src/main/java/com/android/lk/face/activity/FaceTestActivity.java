/*
 * Runs one face check and handles its outcome. onCreate copies FaceApp.sDetectionLevel into the
 * CameraFragment, asks for the camera permission on Android 6 and later, builds a retry-or-exit
 * dialog, then calls startCheck with an SInfo that carries the intent's EXTRA_PARAMS string. The
 * result callback switches on the return code. Code 0 with an image stores the Base64 string in
 * FaceApp, writes the decoded bitmap to FaceApp.sTempImgPath, posts that file with fields taken
 * from FaceApp, and opens ShowFaceActivity. Other known codes show a toast, and codes -10 and -1
 * can also show the dialog, whose retry button restarts this activity.
 */
package com.android.lk.face.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lk.face.R;
import com.android.lk.face.app.FaceApp;
import com.android.lk.face.util.DataTimeEncoder;
import com.android.lk.face.util.FaceSessionHolder;
import com.android.ralvovan.lib.base.HttpRequest;
import com.android.ralvovan.lib.util.FileUtils;
import com.android.ralvovan.lib.util.HttpFactory;
import com.ralvovan.phoneface.model.GResult;
import com.ralvovan.phoneface.model.SInfo;
import com.ralvovan.phoneface.ui.fragment.CameraFragment;
import com.ralvovan.phoneface.util.PhoneFaceLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FaceTestActivity extends BaseActivity {

    private static final String TAG = FaceTestActivity.class.getSimpleName();

    /**
     * Intent extra key, which evaluates to "params.FaceTestActivity". The launching screen and the
     * dialog's retry button both use it, so renaming the class changes the key for both.
     */
    public static final String EXTRA_PARAMS = "params." + TAG;
    /**
     * Built once in onCreate and shown for codes -10 and -1. It is not cancelable, so the user
     * must choose retry or exit.
     */
    private AlertDialog alertDialog;

    private HttpRequest    httpRequest;

    /**
     * Counts code -10 results, only when FaceApp.sDetectionLevel is 2. Nothing in this activity resets
     * it. A retry starts a new instance, which starts again at 0.
     */
    private int retryCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_test);

        httpRequest = HttpFactory.getHttpRequest();
        Intent intent = getIntent();
        // Null when the extra is absent; it is passed unchanged as the third SInfo argument.
        String custom = intent.getStringExtra(EXTRA_PARAMS);
        // The layout must hold a CameraFragment under R.id.sampleFragment. If it does not, the
        // cast fails or the next line throws a NullPointerException.
        final CameraFragment cameraFragment = (CameraFragment)getSupportFragmentManager().findFragmentById(R.id.sampleFragment);
        // Copied before startCheck. FaceApp.sDetectionLevel is also read again when deciding how code
        // -10 is handled.
        cameraFragment.defaultMode = FaceApp.sDetectionLevel;
        TextView returnButton = findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED lets a caller that used startActivityForResult tell this exit
                // apart from a finished check.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The request is asynchronous, and startCheck below runs without waiting for the user's
        // answer.
        if (needsRuntimePermission() && checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 1);
        }
        alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("重新检测", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry starts a new instance, so retryCount begins again at 0. Its params
                        // come from FaceSessionHolder rather than from this intent, and this
                        // instance finishes right after.
                        Intent i = new Intent(FaceTestActivity.this, FaceTestActivity.class);
                        i.putExtra(EXTRA_PARAMS, FaceSessionHolder.getInstance().getParams());
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setMessage("请将人脸移入框内！").setCancelable(false).create();
        SInfo sInfo = new SInfo("000000000000000000", "12345678901234567890123456789012", custom);
        // Every outcome of the check arrives in onResult. A null result is ignored, and a return
        // code with no case below does nothing.
        cameraFragment.startCheck(sInfo, new CameraFragment.ResultCallback() {
            @Override
            public void onResult(GResult result) {

                if(result != null){
                    int returnCode = result.getReturnCode();
                    Log.e(FaceTestActivity.TAG, "returnCode=" + returnCode);
                    switch (returnCode) {
                        case 0:
                            String base64 = result.getImgBase64();
                            // The steps run in order: keep the string in FaceApp, decode it, then
                            // save it to FaceApp.sTempImgPath. A null image skips the upload and the
                            // next screen.
                            if(base64 != null){
                                FaceApp.sImageBase64 = base64;
                                Bitmap bitmap = decodeBase64Image(base64);
                                saveBitmap(bitmap);

                                // Reads back the file that saveBitmap has just written to the same
                                // path.
                                File file  = new File(FaceApp.sTempImgPath);
                                // Multipart upload: the image goes in the form part "File" with a
                                // fixed file name, and buildParams supplies the text fields.
                                PostFormBuilder postFormBuilder = OkHttpUtils
                                        .post()
                                        .addFile("File", "Tc_capture.jpg", file)
                                        .url("https://face-api.example/hrs/checkpeople/saveImg");

                                postFormBuilder.params(buildParams())
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                PhoneFaceLog.log(TAG, "saveImg failed: " + e);
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                PhoneFaceLog.log(TAG, response);
                                            }
                                        });
                                // Called right after the upload is queued rather than in a
                                // callback, so the next screen opens before the server answers.
                                startActivity(ShowFaceActivity.class);
                            }
                            break;
                        case -7:
                            Toast.makeText(FaceTestActivity.this, "设备断开了", Toast.LENGTH_SHORT).show();
                            break;
                        case -2:
                            Toast.makeText(FaceTestActivity.this, "非活体(照片)", Toast.LENGTH_SHORT).show();
                            break;
                        case -3:
                            Toast.makeText(FaceTestActivity.this, "获取Mac地址失败", Toast.LENGTH_SHORT).show();
                            break;
                        case -9:
                            Toast.makeText(FaceTestActivity.this, "摄像头被禁用", Toast.LENGTH_SHORT).show();
                            break;
                        case -5:
                            Toast.makeText(FaceTestActivity.this, "没发现设备", Toast.LENGTH_SHORT).show();
                            break;
                        case -10:
                            Toast.makeText(FaceTestActivity.this, "未检测到人脸", Toast.LENGTH_SHORT).show();
                            // At level 2 two misses only show the toast: retryCount goes 1, 2, and
                            // the third miss (3 > 2) shows the dialog and releases the camera. At
                            // any other level the first miss does both.
                            if(FaceApp.sDetectionLevel == 2){
                                retryCount ++;
                                if (retryCount > 2) {
                                    alertDialog.show();
                                    // Releasing the camera stops further frames while the dialog
                                    // waits for the user's choice.
                                    cameraFragment.getCameraManager().closeDriver();
                                }
                            }else{
                                alertDialog.show();
                                cameraFragment.getCameraManager().closeDriver();
                            }
                            break;
                        case -6:
                            Toast.makeText(FaceTestActivity.this, "打开设备失败", Toast.LENGTH_SHORT).show();
                            break;
                        case -8:
                            Toast.makeText(FaceTestActivity.this, "设备繁忙", Toast.LENGTH_SHORT).show();
                            break;
                        case -4:
                            Toast.makeText(FaceTestActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                            break;
                        case -1:
                            Toast.makeText(FaceTestActivity.this, "超时", Toast.LENGTH_SHORT).show();
                            // Unlike -10, a timeout shows the dialog but leaves the camera open.
                            alertDialog.show();
                            break;
                    }
                }

            }
        });

    }

    private static boolean needsRuntimePermission() {
        // Before API 23 (M) permissions are granted at install time, so checkSelfPermission and
        // requestPermissions are skipped.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes any earlier capture at FaceApp.sTempImgPath, then writes the new bitmap to the same
     * path. The upload in onResult reads from that path.
     */
    private void saveBitmap(Bitmap bitmap) {
        File file = new File(FaceApp.sTempImgPath);
        if(file.exists()){
            file.delete();
        }
        FileUtils.writeBitmapToFile(FaceApp.sTempImgPath, bitmap);
    }

    /**
     * Raw Map of form fields for the upload. FaceApp.sLoginNum must not be null and must have at
     * least 17 characters. dataTime joins characters at indexes 6 to 13 (8 characters) with "_"
     * and DataTimeEncoder's output. sex is the single character at index 16. A shorter string
     * throws StringIndexOutOfBoundsException.
     */
    private Map buildParams() {
        Map params = new HashMap();
        params.put("uid", FaceApp.sPersonId);
        params.put("dataTime", FaceApp.sLoginNum.substring(6, 14) + "_" + DataTimeEncoder.encode(FaceApp.sLoginNum));
        params.put("sex", FaceApp.sLoginNum.substring(16, 17));
        PhoneFaceLog.log(TAG, "sLoginNum:" + FaceApp.sLoginNum);
        return params;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Decodes a Base64 string to Bitmap.
     */
    Bitmap decodeBase64Image(String encodedString) {
        // NO_WRAP decoding; Base64.decode throws IllegalArgumentException on bad padding.
        // decodeByteArray returns null when the bytes are not a readable image, and that null is
        // passed straight to saveBitmap.
        byte[] decodedBytes = Base64.decode(encodedString, Base64.NO_WRAP);

        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

}
