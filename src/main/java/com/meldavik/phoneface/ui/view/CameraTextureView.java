/*
 * Shows a camera preview on a TextureView and runs face checking over it, behind the same
 * permission, license and config checks as CameraSurfaceView. Construction creates a CameraManager
 * bound to this view, registers as the texture listener, authorizes the SsDuck singleton and reads
 * the license time. The camera opens from initCamera once a SurfaceTexture becomes available, or
 * from onResume while one is held, and a FaceCheckHandler starts after the driver opens. onMeasure
 * fits the view to a 3:4 or 4:3 ratio and can add a horizontal mirror transform; onPause closes on
 * a worker thread that onResume joins.
 */
package com.meldavik.phoneface.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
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

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener, ICameraView {
    private static final String TAG = CameraTextureView.class.getSimpleName();
    private boolean isPortrait = true;
    /**
     * Texture from the last onSurfaceTextureAvailable; onSurfaceTextureDestroyed does not clear
     * it, it only clears hasSurface.
     */
    private SurfaceTexture mSurfaceTexture;
    private CameraManager mCameraManager;
    private Context mContext;
    private FaceCheckHandler mBaseCameraHandler;
    private Thread mCloseThread;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; onResume opens the
     * camera only while it is true.
     */
    private boolean hasSurface;
    /**
     * Status from authorize() in init; any negative value makes isLicOk refuse to open the camera.
     */
    private int mLicStatus = 0;

    private CameraFaceCallback mFaceCallback;

    private CameraFaceConfig mFaceConfig;

    private static final int sWidth = 480;
    private static final int sHeight = 640;

    private boolean isShowToast = true;
    private String mLicenseTime = "";

    /**
     * Read only in onMeasure, so setMirror takes effect on the next measure pass, and setting it
     * false does not remove a transform already applied.
     */
    private boolean isMirror;

    public CameraTextureView(Context context) {
        super(context);
        init(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setFaceConfig(CameraFaceConfig config) {
        this.mFaceConfig = config;
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    /**
     * The manager and listener are set up here before authorization; the status is checked later,
     * in isLicOk, on each initCamera call.
     */
    private void init(Context context) {
        mContext = context;
        mCameraManager = CameraManager.newInstance(getContext().getApplicationContext(), this);
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setSurfaceTextureListener(this);

        SsDuck.getInstance(getContext().getApplicationContext()).init();

        mLicStatus = SsDuck.getInstance(getContext().getApplicationContext()).authorize();

        readLicenseTime();
    }

    /**
     * Takes EXACTLY sizes as given and caps the base size with AT_MOST sizes, then enlarges the
     * side that is too short for the ratio. A landscape AT_MOST 1000x1000 spec keeps the 640x480
     * base, since neither cap applies, and 480*1.3333334 truncates back to 640, giving 640x480.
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
        if ((float) width / (float) height > ratio) {
            height = (int) ((float) width / ratio);
        } else {
            width = (int) ((float) height * ratio);
        }

        setMeasuredDimension(width, height);

        Logs.i(TAG, "CSV设定宽度:" + widthSpecSize + "  设定高度:" + heightSpecSize);
        Logs.i(TAG, "CSV实际宽度:" + width + "  实际高度:" + height);
        Logs.i(TAG, "显示比例：" + ((float) width / (float) height));

        // Applied after the final width is known; it flips x about the horizontal centre, so with
        // width 1440 the pivot is 720 and x maps to 1440 - x. width / 2 is integer division, so an
        // odd width 1441 also pivots at 720.
        if (isMirror) {
            Matrix transform = new Matrix();
            transform.setScale(-1, 1, width / 2, 0);//镜像后的图像要左移一个身位，否则会偏移出去
            setTransform(transform);
        }
    }

    public int getLicStatus() {
        return mLicStatus;
    }

    @Override
    public int getOrientation() {
        return mCameraManager == null ? 0 : mCameraManager.getOrientation();
    }

    /**
     * The texture listener stays registered during a pause, and it opens the camera again when the
     * next texture becomes available.
     */
    public void onPause() {
        // The stop and close run off the calling thread, so the caller is not blocked; a quick
        // onResume waits for the close to complete. The manager is taken here, as onDestroy may
        // clear the field meanwhile.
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
    }

    public void onResume() {
        Logs.i(TAG, "onResume..." + hasSurface);
        try {
            // Once the join returns, the worker has already stopped and nulled any handler, so
            // initCamera starts a new one.
            if (mCloseThread != null) {
                mCloseThread.join();
            }
        } catch (InterruptedException e) {
            Logs.e(TAG, "InterruptedException");
        }
        // Without a texture nothing happens here; onSurfaceTextureAvailable opens the camera when
        // one arrives.
        if (hasSurface) {
            initCamera(mSurfaceTexture);
        }
    }

    public void onDestroy() {
        mFaceCallback = null;

        if (mCameraManager != null) {
            mCameraManager.destroy();
            mCameraManager = null;
        }
    }

    /**
     * Same checks as CameraSurfaceView's initCamera, reading the fields directly rather than
     * through the getters. A RuntimeException from opening or starting shows a toast through the
     * application context, regardless of isShowToast.
     */
    private void initCamera(SurfaceTexture surfaceTexture) {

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

        if (mFaceConfig == null) {
            Logs.e(TAG, "CameraFaceConfig is null!");
            return;
        }

        if (surfaceTexture == null) {
            throw new IllegalStateException("surfaceTexture is null");
        }

        // Dereferences mCameraManager directly, so this must not run after onDestroy has set it to
        // null.
        if (mCameraManager.isOpen()) {
            Logs.w(TAG, "Camera is opened！");
            return;
        }

        Logs.i(TAG, "initCamera...");
        try {
            mCameraManager.openDriver(surfaceTexture, mFaceConfig.getCameraId());
            if (mBaseCameraHandler == null) {
                mBaseCameraHandler = new FaceCheckHandler(this);
                mBaseCameraHandler.start();
            }
        } catch (IOException e) {
            Logs.e(TAG, e);
        } catch (RuntimeException e) {
            Logs.e(TAG, "摄像头初始化失败", e);
            Toast.makeText(getContext().getApplicationContext(), "请检查Camera权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the texture and sets hasSurface before initCamera, so onResume can try again with it
     * if this open was refused.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.mSurfaceTexture = surface;
        hasSurface = true;
        initCamera(this.mSurfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true tells TextureView to release the texture after this callback; only hasSurface
     * is cleared here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        hasSurface = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public CameraFaceCallback getFaceCallback() {
        return mFaceCallback;
    }

    /**
     * Returns the stored field, set by onSurfaceTextureAvailable and left in place after destroy,
     * rather than TextureView's own texture.
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public FaceCheckHandler getBaseCameraHandler() {
        return mBaseCameraHandler;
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
     * A null argument is ignored; only onDestroy clears the callback.
     */
    public void setFaceCallback(CameraFaceCallback faceCallback) {
        if (faceCallback != null) {
            this.mFaceCallback = faceCallback;
        }
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    /**
     * Used only by isLicOk, and silenced by isShowToast.
     */
    private void showToast(String info) {
        if (isShowToast) {
            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zero or any positive status passes. The five listed negative codes each show their own
     * toast, -20 with mLicenseTime appended, and any other negative value shows the raw number.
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
     * Keeps the second space-separated token of the LicenseTime value, so "a b" yields "b"; a null
     * value, a single token or an IOException leave the empty default.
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
}
