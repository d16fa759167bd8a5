/*
 * Wraps a native face-algorithm library that is loaded when the class is initialised, and keeps
 * one shared instance. getInstance must run first, because its constructor points
 * MELDAVIK_FACE_DIR at the app's files directory. init then copies the license asset there and
 * loads the data file, authorize checks that license, and Alginit creates or rebuilds the native
 * environment handle for a frame size. Version markers that decide when the data file is recopied
 * are kept in SharedPreferences.
 */
package com.meltavik.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 机型算法
 */

public class SsDuck {
    private static final String TAG = SsDuck.class.getSimpleName();
    public static final String MELDAVIK_LIC_NAME = "MeldaVikLive.lic";
    /**
     * The constructor replaces this with the app's internal files directory, so the initial value
     * only holds before getInstance runs.
     */
    public static String MELDAVIK_FACE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MeldaVik_Face_Live/";
    /**
     * Native environment handle kept in a static field; 0 means none has been created yet or
     * Alginit has just released it.
     */
    public static long ENV_SET = 0;
    public static final int DETECT_ALL = 0;
    public static final int DETECT_RECT = 1;
    public static final int ALWAYS_DETECT = 0;
    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 640;
    private static SsDuck instance = null;
    /**
     * One-slot out parameter; Alginit reads the new handle from index 0 after SsMobiDinit.
     */
    private static long[] phEnvSet = new long[1];
    private String VERSION_CODE = "version_code";
    private String VERSION = "version";
    private String DAT_NAME = "Duck.dat";
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    private int mInitStatus = 0;
    private boolean isLoadDat = false;
    private Context mContext;

    static {
        // Load errors are only logged, so the class still loads; the native methods then throw
        // UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("SsDuck");
        } catch (UnsatisfiedLinkError e) {
            Logs.e(TAG, "libSsDuck.so has bad ELF magic");
        } catch (Exception e) {
            Logs.e(TAG, "loadLibrary failed");
        }
    }

    native String SsMobiVersn(int mode);

    native int SsSetDatFile(String fileName, int ino, int ino2);

    public native int CropImg(byte[] dst, int[] rect, byte[] src, int srcWidth, int srcHeight, int mode, long handle);

    native int SsMobiSmall(int idx, byte[] fileName, byte[] byteArray, long idx2);

    public native int SsMobiFrame(byte[] bgr, int mode, long handle);

    public native int SsMobiDinit(long[] hEnv, int width, int height, int mode, int[] pparam);

    public native int SsMobiDexit(long handle);

    public native int SsMobiIsoGo(int mode, int[] values, int faceIndex, long handle);

    //检查授权
    public native int SsMobiLicIsOk(Context ctx, byte[] bArr, int i);

    public native int RgbToJpg(byte[] rgbData, int width, int height, byte[] out, int outMaxSize, int quality);

    public native int DoRotate(byte[] rgbData, int[] pparam, int nOrent);

    /* 将YUV数据转化为RGB数据 */
    public native int YuvToRgb(byte[] data, int width, int heightIn, byte[] rgb);

    private SsDuck(Context context) {
        this.mContext = context;
        MELDAVIK_FACE_DIR = mContext.getFilesDir().getAbsolutePath()+"/";
    }

    /**
     * Copies an asset in 1 KB chunks, overwriting the destination; the loop ends when read returns
     * -1 at end of stream. An IOException is printed and the method returns normally.
     */
    private void copyAssetsToSD(Context context, String oldPath, String newPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newPath);
            is = context.getAssets().open(oldPath);
            byte[] buffer = new byte[1024];
            int len = is.read(buffer);
            while (len > 0) {
                fos.write(buffer, 0, len);
                len = is.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first context passed is kept for the instance's lifetime, and later calls ignore their
     * argument.
     */
    public static SsDuck getInstance(Context context) {
        if (instance == null) {
            instance = new SsDuck(context);
        }
        return instance;
    }

    /**
     * 复制授权文件，读取算法版本并加载算法数据库
     */
    public void init() {
        FileUtils.makeDirs(MELDAVIK_FACE_DIR);
        copyAssetsToSD(mContext, MELDAVIK_LIC_NAME, MELDAVIK_FACE_DIR + MELDAVIK_LIC_NAME);
        // The string from SsMobiVersn(0) is what loadDatFile compares with the stored version to
        // decide whether to recopy the data file.
        String versn = SsMobiVersn(0);
        String versn_dat = SsMobiVersn(1);
        Logs.d(TAG, "库版本:" + versn + " dat版本：" + versn_dat);
        loadDatFile(versn);
    }

    /**
     * 加载算法数据库
     */
    private void loadDatFile(String versn) {
        if (mContext == null) {
            Logs.e(TAG, "Context is null");
            return;
        }
        // Once SsSetDatFile has succeeded, later calls stop here for the life of the instance.
        if (isLoadDat) {
            Logs.w(TAG, "Dat已加载...");
            return;
        }
        String dat_path = mContext.getFilesDir().getAbsolutePath() + "/" + DAT_NAME;
        File datFile = new File(dat_path);
        int version_code = getVersionCode();
        // Deletes the cached data file when the app's versionCode is higher than the stored one or
        // the library version string changed, then records both. On first run nothing is stored,
        // getInt returns 0, and any positive versionCode triggers this.
        if (version_code > getInt(VERSION_CODE) || !getString(VERSION).equals(versn)) {
            if (datFile.exists()){
                boolean isDeleted = datFile.delete();
                Logs.e(TAG, "删除算法数据库:" + isDeleted);
            }
            saveString(VERSION, versn);
            saveInt(VERSION_CODE, version_code);
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The copy goes to a temporary file that becomes the dat only once complete, so a copy
            // cut short is never reused; the streams are closed whatever happens.
            if (!datFile.exists()) {
                is = mContext.getResources().getAssets().open(DAT_NAME);
                fos = new FileOutputStream(dat_path + ".tmp");
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
                fos.close();
                is.close();
                new File(dat_path + ".tmp").renameTo(datFile);
            }
            // Runs whether the file was just copied or was already present. isLoadDat is set only
            // on a non-negative result, so a failure lets the next call retry; a caught exception
            // also leaves it false.
            int ret = SsSetDatFile(dat_path, 0, 0);
            Logs.e(TAG, "加载算法数据库完成:" + ret);
            Logs.e(TAG, "dat路径：" + datFile.exists()+" "+dat_path+" "+ Environment.getExternalStorageDirectory());
            if (ret >= 0)
                isLoadDat = true;
        } catch (Exception e) {
            Logs.e(TAG, "加载算法数据库失败，程序异常");
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 with no native call when the size matches and a handle exists, otherwise the
     * status from SsMobiDinit. With the defaults, Alginit(480, 640) initialises only if ENV_SET is
     * 0, while a later Alginit(720, 1280) first releases the old handle with SsMobiDexit and then
     * creates a new one.
     */
    public int Alginit(int width, int height) {
        int init_status = 0;
        if (this.mWidth != width || this.mHeight != height || ENV_SET == 0) {
            if (ENV_SET != 0) {
                SsMobiDexit(ENV_SET);
                ENV_SET = 0;
            }
            this.mWidth = width;
            this.mHeight = height;
            Logs.d(TAG, "Alginit new SsMobiDinit被调用:mWidth=" + mWidth + ",mHeight=" + mHeight);
            init_status = this.SsMobiDinit(phEnvSet, this.mWidth, this.mHeight, 2, new int[8]);
            ENV_SET = phEnvSet[0];
            Logs.d(TAG, "初始化算法:" + init_status + " 环境句柄：" + phEnvSet[0]);
        }
        return init_status;
    }

    public int authorize() {
        // LIC文件路径，以\0结尾
        byte szCountry[] = (MELDAVIK_FACE_DIR + MELDAVIK_LIC_NAME + "\0").getBytes();
        int iChipID = 0;
        int iLicStatus = SsMobiLicIsOk(mContext, szCountry, iChipID);  //检查是否有授权
        Logs.i(TAG, "lic status = " + iLicStatus);
        return iLicStatus;
    }

    /**
     * All four preference helpers use one private file named after TAG, and the savers use commit,
     * which writes synchronously. Missing keys read back as the given defaults.
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        sharedPreferences.commit();
    }

    public void saveInt(String key, Integer value) {
        SharedPreferences.Editor sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        sharedPreferences.putInt(key, value);
        sharedPreferences.commit();
    }

    public String getString(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public int getInt(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Returns 0 when the package lookup fails, and loadDatFile then compares that value like any
     * other.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e(TAG, "PackageManager.NameNotFoundException");
            e.printStackTrace();
        }
        return versionCode;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Alginit compares against mWidth and mHeight, so setting them to the new size beforehand
     * makes it skip the rebuild while ENV_SET is non-zero.
     */
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }
}
