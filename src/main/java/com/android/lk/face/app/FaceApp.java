/*
 * Sets up process-wide state when the application starts: logging switches, cache paths shared
 * through static fields of FileUtils and this class, the image loader, and a location service,
 * vibrator and map SDK. onCreate runs initUtils before initImageLoader because the image cache
 * folder is built from FileUtils.EXTERNAL_CACHE_DIR, which initUtils assigns. The public static
 * fields hold face-detection settings and the logged-in user's data for other classes to read and
 * write; of these, only sTempImgPath is assigned here.
 */
package com.android.lk.face.app;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import butterknife.ButterKnife;

import com.android.lk.face.service.LocationService;
import com.android.lk.face.utils.CustomUtil;
import com.android.ralvovan.lib.util.FileUtils;
import com.android.ralvovan.lib.util.ImageLoaderUtil;
import com.android.ralvovan.lib.util.Logs;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

/**
 * FaceApp Application
 */

public class FaceApp extends Application {
    /**
     * Defaults for the shared static session fields; they keep these values until other code
     * assigns them.
     */
    public static int sDetectionLevel = 2;//人脸检测强度 检测精度
    public static int sCameraId = -1;//摄像头id
    public static int sFaceTag = 0;//人脸识别结果标识
    public static String sPersonId;//人员id
    public static String sTempImgPath;//临时图片文件路径
    public static String sImageBase64;//临时图片的base64字符
    public static String sLoginUserName;//当前登录用户名称
    public static String sLoginNum;//当前用户身份证
    public static String sLoginId;//当前登录用户ID
    /**
     * Created once in onCreate and held on the application instance, so callers reach it through
     * the Application object rather than through a static.
     */
    public LocationService locationService;
    public Vibrator mVibrator;

    /**
     * Appended to FileUtils.EXTERNAL_CACHE_DIR to form the image loader's disk cache folder, for
     * example <cache root>/image_cache.
     */
    private final String mImageCacheDir = "/image_cache";

    @Override
    public void onCreate() {
        super.onCreate();

        // Logging is configured first, before the init steps below call Logs.
        Logs.setLogEnabled(false);
        Logs.setApplicationTag(FaceApp.class.getSimpleName());
        ButterKnife.setDebug(false);

        // Must run before initImageLoader, because that method concatenates
        // FileUtils.EXTERNAL_CACHE_DIR into its cache path; in the other order the path would
        // start with whatever the field held before.
        initUtils();

        initImageLoader();

        // The application context is passed so the service and vibrator are not tied to any
        // Activity's lifetime.
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }

    private void initCrashHandle() {
        Logs.v("EyeKeyApplication");
        CrashHandle crashHandle = CrashHandle.getInstance();
        crashHandle.init(this.getApplicationContext());
        crashHandle.sendPreviousReportsToServer();
    }

    private void initUtils() {
        File externalCacheDir = getExternalCacheDir();// null while external storage is unavailable
        // The internal cache dir is used as a fallback, so EXTERNAL_CACHE_DIR always gets a path;
        // the temp folder and temp image below both derive from it, giving <dir>/temp and
        // <dir>/tempImg.jpg.
        FileUtils.EXTERNAL_CACHE_DIR = (externalCacheDir != null ? externalCacheDir : getCacheDir()).getAbsolutePath();
        FileUtils.EYE_TEMP_PATH = FileUtils.EXTERNAL_CACHE_DIR + "/temp";
        sTempImgPath = FileUtils.EXTERNAL_CACHE_DIR + "/tempImg.jpg";
        // The CustomUtil singleton is initialised only after the paths above are set.
        CustomUtil.getInstance().init(getApplicationContext());
    }

    private void initImageLoader() {
        Logs.d("cacheDir:" + this.getApplicationContext().getCacheDir());
        Logs.d("externalCacheDir:" + this.getApplicationContext().getExternalCacheDir());
        // mkdirs also creates any missing parent folders under the cache root.
        File cacheDir = new File(FileUtils.EXTERNAL_CACHE_DIR + mImageCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Five loader threads run at priority NORM_PRIORITY - 2 (5 - 2 = 3) and take tasks
        // first-in first-out; the memory cache is an LRU of 1024 * 1024 * 8 = 8,388,608 bytes, and
        // disk files are named by the MD5 of the image URI. The downloader gets a 5,000 ms connect
        // timeout and a 30,000 ms read timeout.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new LruMemoryCache(1024 * 1024 * 8))
                .memoryCacheSize(1024 * 1024 * 8)
                .discCacheSize(1024 * 1024 * 30)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCacheFileCount(500)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(ImageLoaderUtil.getNoCacheOptions())
                .imageDownloader(new BaseImageDownloader(this.getApplicationContext(), 5 * 1000, 30 * 1000))
                .build();
        // The configuration is stored before init runs on the ImageLoaderUtil singleton.
        ImageLoaderUtil.setConfiguration(configuration);
        ImageLoaderUtil.getInstance().init(this.getApplicationContext());
    }
}
