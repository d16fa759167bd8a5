/*
 * Shows a camera preview on a SurfaceView and runs face checking over it once the camera opens.
 * Construction initialises and authorizes the SsDuck singleton and stores the status code. It also
 * creates a CameraManager bound to this view and reads a time string from a bundled license asset.
 * The camera opens from initCamera when the surface is created, or from onResume if the surface
 * still exists; it needs the permissions, a non-negative license status and a CameraFaceConfig,
 * then starts a FaceCheckHandler. The host calls setFaceConfig before the surface appears, and
 * calls onPause, onResume and onDestroy from its own lifecycle.
 */
package com.meldavik.phoneface.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.FaceCheckHandler;
import com.meldavik.utils.CustomUtil;
import com.meldavik.utils.Logs;
import com.meltavik.face.SsDuck;

import java.io.IOException;
import java.io.InputStream;

/**
 * 摄像头预览对象
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ICameraView {
    private static final String TAG = CameraSurfaceView.class.getSimpleName();
    /**
     * Chooses which of the two base sizes is the width in onMeasure; init overwrites it from the
     * current configuration, so setPortrait only matters when called after construction.
     */
    private boolean isPortrait = true;
    private Context mContext;
    private SurfaceHolder mSurfaceHolder;
    private CameraManager mCameraManager;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; onPause and onResume use it to
     * decide between opening the camera now and waiting for the holder callback.
     */
    private boolean hasSurface;

    /**
     * Created and started by initCamera only when null; the onPause worker stops and clears it,
     * and onResume clears it again so the next open builds a fresh one.
     */
    private FaceCheckHandler mBaseCameraHandler;
    private Thread mCloseThread;

    /**
     * Base preview size in portrait; onMeasure swaps the two for landscape, keeping a 3:4 or 4:3
     * ratio.
     */
    private static final int sWidth = 480;
    private static final int sHeight = 640;
    /**
     * Status returned by authorize() in init; any negative value makes isLicOk refuse to open the
     * camera.
     */
    private int mLicStatus = 0;

    private boolean isShowToast = true;
    /**
     * Second space-separated token of the license time value, or empty when the asset cannot be
     * read or the value has fewer than two tokens; used only in the expiry toast.
     */
    private String mLicenseTime = "";

    private CameraFaceCallback mFaceCallback;

    private CameraFaceConfig mFaceConfig;

    public CameraSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * This constructor only stores the orientation flag and does not run init, so it registers no
     * holder callback, reads no license status and creates no CameraManager.
     */
    public CameraSurfaceView(Context context, boolean isPortrait) {
        super(context);
        this.isPortrait = isPortrait;
    }

    /**
     * Needed before the surface is created, since initCamera returns without opening the camera
     * while this is null and only surfaceCreated or onResume call initCamera again.
     */
    public void setFaceConfig(CameraFaceConfig config) {
        this.mFaceConfig = config;
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    /**
     * The CameraManager is given this view as its ICameraView, so it can read the config, callback
     * and handler back through the getters below.
     */
    private void init(Context context) {
        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);

        SsDuck.getInstance(getContext().getApplicationContext()).init();

        // The status is only checked later by isLicOk on each initCamera call, so a failed license
        // still lets the view be built and only blocks opening the camera.
        mLicStatus = SsDuck.getInstance(getContext().getApplicationContext()).authorize();

        mCameraManager = CameraManager.newInstance(getContext().getApplicationContext(), this);
        // Taken once at creation; a later rotation does not change it unless setPortrait is
        // called.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        readLicenseTime();
    }


    /**
     * Sizes the view to the preview ratio so it covers the whole offered area: EXACTLY sizes are
     * taken as given, AT_MOST sizes cap the base size, then the side that is too short for the
     * ratio is enlarged. A portrait EXACTLY 1080x1920 spec gives 0.5625, below 0.75, so width
     * becomes 1920*0.75 = 1440 and the view measures 1440x1920, wider than the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        Logs.i(TAG, "获取显示区域参数");

        if (isPortrait) {
            width = sWidth;
            height = sHeight;
        } else {
            width = sHeight;
            height = sWidth;
        }

        float ratio = (float) width / (float) height;
        Logs.d(TAG, "获取显示区域参数 ratio:" + ratio);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // With UNSPECIFIED mode the 480 or 640 base value is kept for that side.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSpecSize);
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSpecSize);
        }

        Logs.i(TAG, "CSV选择宽度:" + width + "  设定高度:" + height);
        // Too wide for the ratio, so height grows: a portrait EXACTLY 1080x1200 spec gives 0.9 >
        // 0.75, and height becomes 1080/0.75 = 1440. The int cast truncates, so a float result
        // just under a whole number loses one pixel.
        if ((float) width / (float) height > ratio) {
            height = (int) ((float) width / ratio);
        } else {
            width = (int) ((float) height * ratio);
        }

        setMeasuredDimension(width, height);

        Logs.i(TAG, "CSV设定宽度:" + widthSpecSize + "  设定高度:" + heightSpecSize);
        Logs.i(TAG, "CSV实际宽度:" + width + "  实际高度:" + height);
        Logs.i(TAG, "显示比例：" + ((float) width / (float) height));
    }

    /**
     * Asks CustomUtil for the LicenseTime value in the license asset and keeps its second
     * space-separated token, so a value "a b" yields "b". A null value or a single token leaves
     * the empty default; an IOException only prints the stack trace.
     */
    private void readLicenseTime() {
        try {
            InputStream inputStream = mContext.getAssets().open("MeldaVikLive.lic");
            String time = CustomUtil.getLicenseTimeString(inputStream, "LicenseTime");

            if (time == null) return;
            String[] timeArr = time.split(" ");
            if (timeArr == null || timeArr.length < 2) return;

            mLicenseTime = timeArr[1];
            Logs.i(TAG, "licenseTime = " + mLicenseTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing after setShowToast(false); only isLicOk calls it, so the camera-failure toast
     * in initCamera is not affected by the flag.
     */
    private void showToast(String info) {
        if (isShowToast) {
            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        }
    }

    public void setShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
    }

    public int getLicStatus() {
        return mLicStatus;
    }

    public String getLicenseTime() {
        return mLicenseTime;
    }

    /**
     * Returns 0 once onDestroy has cleared the manager; otherwise whatever the manager reports.
     */
    @Override
    public int getOrientation() {
        return mCameraManager == null ? 0 : mCameraManager.getOrientation();
    }

    public void onPause() {
        // The handler stop and the camera close run on a worker thread, so the caller does not
        // wait for them; onResume waits for this close to finish before it reopens the camera.
        // The manager is taken here, as onDestroy may clear the field meanwhile.
        final CameraManager cameraManager = mCameraManager;
        mCloseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBaseCameraHandler != null) {
                    mBaseCameraHandler.stop();
                    mBaseCameraHandler = null;
                }

                if (cameraManager != null) {
                    cameraManager.closeDriver();
                }
            }
        });
        mCloseThread.start();
        Logs.i(TAG, "onPause..." + hasSurface);
        // Without a surface the holder callback is detached, so no surfaceCreated can open the
        // camera while paused; onResume attaches it again.
        if (!hasSurface) {
            mSurfaceHolder.removeCallback(this);
        }
    }

    public void onResume() {
        Logs.i(TAG, "onResume..." + hasSurface);
        try {
            if (mCloseThread != null) {
                mCloseThread.join();
            }
        } catch (InterruptedException e) {
            Logs.e(TAG, "InterruptedException");
        }
        // The handler reference is cleared so initCamera creates and starts a new handler instead
        // of reusing the one onPause stopped.
        mBaseCameraHandler = null;
        // With a live surface the camera opens right away; otherwise the re-added callback lets
        // surfaceCreated open it when the surface appears.
        if (hasSurface) {
            initCamera(mSurfaceHolder);
        } else {
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * After this initCamera must not run, as it calls isOpen on the manager returned by
     * getCameraManager, which is now null.
     */
    public void onDestroy() {
        mFaceCallback = null;

        if (mCameraManager != null) {
            mCameraManager.destroy();
            mCameraManager = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logs.i(TAG, "surfaceCreated..." + hasSurface);
        if (!hasSurface) {
            if (holder != null) {
                hasSurface = true;
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCameraManager != null) {
            mCameraManager.closeDriver();
        }
        hasSurface = false;
        Logs.i(TAG, "surfaceDestroyed..." + hasSurface);
    }

    /**
     * Runs its checks in order, each returning quietly: storage and camera permissions on API 23
     * and up, then license status, then face config. A null holder throws IllegalStateException
     * and an already open camera is left alone. The driver opens on the config's camera id. An
     * IOException is only logged; a RuntimeException from opening or starting is logged and shown
     * as a toast regardless of isShowToast.
     */
    private void initCamera(SurfaceHolder holder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Logs.e(TAG, "camera未授权...");
                return;
            }
        }

        if (!isLicOk()) {
            return;
        }

        if (getFaceConfig() == null) {
            Logs.e(TAG, "CameraFaceConfig is null!");
            return;
        }

        if (holder == null) {
            throw new IllegalStateException("SurfaceHolder is null");
        }

        if (getCameraManager().isOpen()) {
            Logs.w(TAG, "Camera is opened！");
            return;
        }

        try {
            getCameraManager().openDriver(holder, getFaceConfig().getCameraId());
            if (mBaseCameraHandler == null) {
                mBaseCameraHandler = new FaceCheckHandler(this);
                mBaseCameraHandler.start();
            }
        } catch (IOException e) {
            Logs.e(TAG, e);
        } catch (RuntimeException e) {
            Logs.e(TAG, "摄像头初始化失败", e);
            Toast.makeText(mContext, "请检查Camera权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zero or any positive status passes. Each of the five listed negative codes gets its own
     * toast, the -20 one with mLicenseTime appended, and any other negative value shows the raw
     * number; for example -20 fails with the license time in the message, while 3 passes silently.
     */
    private boolean isLicOk() {

        boolean result = false;

        if (getLicStatus() == -18) {
            showToast("授权失败，授权文件不存在");
        } else if (getLicStatus() == -20) {
            showToast("授权失败，过期" + mLicenseTime);
        } else if (getLicStatus() == -21) {
            showToast("授权失败，日期回调");
        } else if (getLicStatus() == -7) {
            showToast("授权失败，包名不匹配");
        } else if (getLicStatus() == -188) {
            showToast("授权失败，授权文件不匹配");
        } else if (getLicStatus() < 0) {
            showToast("授权失败 " + mLicStatus);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Null before the first successful open and after the onPause worker or onResume clears it.
     */
    @Override
    public FaceCheckHandler getBaseCameraHandler() {
        return mBaseCameraHandler;
    }

    @Override
    public CameraFaceCallback getFaceCallback() {
        return mFaceCallback;
    }

    /**
     * 获取照相机管理者对象
     */
    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public CameraFaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    /**
     * A null argument is ignored, so the callback cannot be removed this way; only onDestroy
     * clears it.
     */
    public void setFaceCallback(CameraFaceCallback faceCallback) {
        if (faceCallback != null) {
            this.mFaceCallback = faceCallback;
        }
    }
}
