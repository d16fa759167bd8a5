/*
 * Hosts the camera view for a liveness check. onCreate parses the xml parameters into a
 * CameraFaceConfig and passes it, with this activity as callback, to the camera view, which then
 * drives the screen through the CameraFaceCallback methods. onLiving sets a tip for each action
 * code, onProgress moves the countdown ring and onTake advances the dot row; onResult or a
 * time-out error finishes the activity with a result. The camera view follows the activity's
 * resume, pause and destroy.
 */
package com.meldavik.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.utils.CommonUtil;
import com.meldavik.utils.Logs;
import com.meldavik.view.CircleProgressBar;
import com.meldavik.view.PointSelectorView;
import com.ralvovan.phoneface.model.result.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 活体检测界面：按EXTRA_PARAM的xml参数检测，成功时把图片写成face_live0.jpg、face_live1.jpg…，
 * 以RESULT_OK返回图片目录（RESULT_PATH，以分隔符结尾）；超时返回13（未检测到人脸）或14（未配合动作）
 */
public class MeldaVikLiveActivity extends Activity implements CameraFaceCallback {
    private static final String TAG = MeldaVikLiveActivity.class.getSimpleName();
    /** 输入：xml参数 */
    public static final String EXTRA_PARAM = "com.meldavik.live.EXTRA_PARAM";
    /** 输出：图片目录 */
    public static final String RESULT_PATH = "com.meldavik.live.RESULT_PATH";
    private static final int RESULT_TIME_OUT_NO_FACE = 13;
    private static final int RESULT_TIME_OUT_NO_ACTION = 14;
    private static final String IMAGE_DIR = "face_live";
    private static final String IMAGE_PREFIX = "face_live";

    private CameraSurfaceView mCameraView;
    private CircleProgressBar mProgressBar;
    private TextView mTipText;
    private PointSelectorView mPointView;
    private int mActionCount;
    private int mDoneCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraFaceConfig config = new CameraFaceConfig();
        // On bad parameters the message that CommonUtil left in sMessage is shown and the activity
        // ends before setContentView, so mCameraView stays null; the lifecycle methods below check
        // for that.
        if (!CommonUtil.parseParamsXml(getIntent().getStringExtra(EXTRA_PARAM), config)) {
            Toast.makeText(this, CommonUtil.sMessage, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_meldavik_live);
        mCameraView = findViewById(R.id.live_camera_view);
        mProgressBar = findViewById(R.id.live_progress);
        mTipText = findViewById(R.id.live_tip);
        mPointView = findViewById(R.id.live_points);

        mCameraView.setFaceConfig(config);
        mCameraView.setFaceCallback(this);
        // One dot per configured action, and the first is marked at once, e.g. three actions give
        // dots 0 to 2 with 0 selected.
        mActionCount = config.getCheckActionList().size();
        mPointView.init(mActionCount);
        mPointView.select(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only when onCreate finished early on bad parameters.
        if (mCameraView != null) {
            mCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mCameraView != null) {
            mCameraView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mCameraView != null) {
            mCameraView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(Result result, List<byte[]> imgList) {
        // Files go under the app's private files directory. The result of mkdirs is ignored, so a
        // directory that could not be made shows up as an IOException from the first write.
        File dir = new File(getFilesDir(), IMAGE_DIR);
        dir.mkdirs();
        try {
            for (int i = 0; i < imgList.size(); i++) {
                // Files are named by list position, and FileOutputStream truncates an existing
                // file, so a new run overwrites face_live0.jpg onward; higher-numbered files from
                // an earlier, longer run stay.
                FileOutputStream out = new FileOutputStream(new File(dir, IMAGE_PREFIX + i + ".jpg"));
                try {
                    out.write(imgList.get(i));
                } finally {
                    // close runs even when write fails, so each file is released before the error
                    // leaves the loop.
                    out.close();
                }
            }
        } catch (IOException e) {
            // Any failed write cancels the whole result, even when earlier images were saved.
            Logs.e(TAG, "保存图片失败", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        // The path ends with the separator so a caller can append a file name directly.
        data.putExtra(RESULT_PATH, dir.getAbsolutePath() + File.separator);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 一个动作完成，标记下一个动作
     */
    @Override
    public void onTake() {
        // Counts finished actions. Once the count reaches mActionCount nothing new is selected,
        // e.g. with 3 actions the third onTake leaves dot 2 marked.
        mDoneCount++;
        if (mDoneCount < mActionCount) {
            mPointView.select(mDoneCount);
        }
    }

    @Override
    public void onProgress(int progress, int timeSecond) {
        // The ring's maximum is reset on every update to timeSecond, and progress is read against
        // it.
        mProgressBar.setMaxProgress(timeSecond);
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onLiving(int currentAction) {
        // Codes without a tip give 0, and the text then keeps its last tip.
        int tip = tipOf(currentAction);
        if (tip != 0) {
            mTipText.setText(tip);
        }
    }

    @Override
    public void onLivingError(LiveCode code) {
        Logs.w(TAG, "onLivingError " + code);
        // Only the two time-outs end the activity; other codes are only logged here.
        switch (code) {
            case ERROR_TIME_OUT_NO_FACE:
                // 13 and 14 are custom result codes, distinct from RESULT_OK (-1) and
                // RESULT_CANCELED (0).
                setResult(RESULT_TIME_OUT_NO_FACE);
                finish();
                break;
            case ERROR_TIME_OUT_NO_ACTION:
                setResult(RESULT_TIME_OUT_NO_ACTION);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Maps an action code from onLiving to its tip string. 0 is never a valid resource id, so it
     * marks a code that has no tip.
     */
    private static int tipOf(int action) {
        switch (action) {
            case 1:
                return R.string.live_action_blink;
            case 2:
                return R.string.live_action_open_mouth;
            case 3:
                return R.string.live_action_turn_left;
            case 4:
                return R.string.live_action_turn_right;
            case 5:
                return R.string.live_action_nod_up;
            case 6:
                return R.string.live_action_nod_down;
            case 7:
                return R.string.live_action_shake;
            case 8:
                return R.string.live_action_nod;
            case 9:
                return R.string.live_action_too_far;
            case 10:
                return R.string.live_action_too_close;
            case 11:
                return R.string.live_action_still;
            case 21:
                return R.string.live_action_angle;
            case 100:
                return R.string.live_action_done;
            default:
                return 0;
        }
    }
}
