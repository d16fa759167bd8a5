/*
 * Started service that downloads an APK with OkHttpUtils into a faceCache folder under the
 * external card path and then opens the system installer on it. onStartCommand reads the URL from
 * the APK_URL extra and calls downLoad. The FileCallBack reports progress, error or completion,
 * and each case updates one shared notification built in onCreate under mNotificationId. After
 * success or failure the service stops itself, and onDestroy removes the notification. downloadNum
 * holds the last percentage shown, so an update is posted only when the whole percent changes.
 */
package com.android.lk.face.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.lk.face.MyFileProvider;
import com.android.lk.face.R;
import com.android.lk.face.activity.LoginActivity;
import com.android.lk.face.utils.CustomUtil;
import com.android.ralvovan.lib.util.Logs;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class CustomDownloadService extends Service {

    /**
     * The extra key is built from the class name, giving "CustomDownloadService.url".
     */
    public static final String APK_URL = CustomDownloadService.class.getSimpleName() + ".url";
    public static final String DOWNLOAD_FILE_NAME = "faceapp.apk";
    public static final String DOWNLOAD_FOLDER_NAME = "faceCache";
    public static final String ACTION = "com.android.wz.face.service.CustomDownloadService";
    /**
     * Last whole percentage posted; onStartCommand resets it to 0 for each new start, so the first
     * progress step is compared against zero.
     */
    int downloadNum = 0;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every notify and the cancel in onDestroy use this one id, so each update replaces the
     * previous notification instead of adding another.
     */
    private static final int mNotificationId = 250;

    private IBinder mIBinder = new LocalBinder();

    private String mUrl;

    /**
     * Returns false without starting anything unless the path is an existing, non-empty regular
     * file; otherwise it starts an installer activity and returns true.
     */
    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // length() is 0 for both a missing file and an empty download, so either one is rejected
        // here.
        if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
            return false;
        }
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = MyFileProvider.getUriForFile(context, "com.android.lk.face.myfileProvider", new File(filePath));
            //Granting Temporary Permissions to a URI
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // addFlags comes after setFlags so both flags are kept; calling setFlags afterwards
            // would overwrite NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);

        return true;
    }

    public CustomDownloadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.i("onCreate...");
        // The builder created here is kept and changed by every later notification method, so the
        // icons, title and intent set now persist unless a later call overwrites them; tapping the
        // notification at first opens LoginActivity.
        Intent resultIntent = new Intent();
        resultIntent.setClass(this, LoginActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        mBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.csi_logo))
                .setSmallIcon(R.drawable.csi_logo)
                .setContentTitle(getString(R.string.download_notification_title))
                .setContentText(getString(R.string.download_notification_title))
                .setAutoCancel(true)
                .setTicker(getString(R.string.download_notification_little_title))
                .setContentIntent(resultPendingIntent)
                .setWhen(System.currentTimeMillis());
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.i("onStartCommand...startId:" + startId);

        // A null intent arrives when the system restarts the service after killing it; in that
        // case no download starts.
        if (intent != null) {
            downloadNum = 0;
            mUrl = intent.getStringExtra(APK_URL);
            downLoad();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downLoad() {
        // The folder is created if missing, and any earlier faceapp.apk is deleted, so
        // FileCallBack writes a fresh file under the same name.
        File downLoadFolder = new File(CustomUtil.getExternalSdCardPath() + "/faceCache");
        if (!downLoadFolder.exists() || !downLoadFolder.isDirectory()) {
            downLoadFolder.mkdirs();
        }

        File downLoadFile = new File(downLoadFolder.getAbsolutePath() + "/faceapp.apk");
        if (downLoadFile.exists() && downLoadFile.isFile()) {
            downLoadFile.delete();
        }

        // The request runs asynchronously; the service returns from onStartCommand at once, and
        // the callbacks below drive the notification and the service's end.
        OkHttpUtils
                .get()
                .url(mUrl)
                .build()
                .execute(new FileCallBack(downLoadFolder.getAbsolutePath(), DOWNLOAD_FILE_NAME) {
                    @Override
                    public void inProgress(final float progress, final long total, final int id) {
                        showProgressNotification(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.e("Exception:" + (e != null ? e.getMessage() : e));
                        // The call is cancelled before the failure notification is shown and the
                        // service stops.
                        call.cancel();
                        showErrorNotification();
                        stopSelf();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        Logs.i("onResponse file path:" + response.getAbsolutePath());
                        showCompleteNotification();
                        Toast.makeText(CustomDownloadService.this,R.string.download_complete,Toast.LENGTH_SHORT).show();
                        // Passes the path of the file just written, so install's existence and
                        // size checks run on it.
                        CustomDownloadService.install(CustomDownloadService.this, response.getAbsolutePath());
                        stopSelf();
                    }
                });
    }

    /**
     * Reuses the shared builder: setProgress(0, 0, false) removes the bar, and an empty intent
     * replaces the LoginActivity one.
     */
    private void showCompleteNotification() {
        Intent resultIntent = new Intent();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        mBuilder
                .setContentText(getString(R.string.download_complete))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.csi_logo))
                .setProgress(0, 0, false)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .build();
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    private void showErrorNotification() {
        Intent resultIntent = new Intent();
        // Request code 10 differs from the 0 used by the other notifications, so this
        // PendingIntent is kept separate from theirs.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 10, resultIntent, 0);

        mBuilder
                .setContentText(getString(R.string.download_failed))
                .setProgress(0, 0, false)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .build();
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    private void showProgressNotification(float progress) {
        // Example: progress 0.437 becomes 43 and is posted; a later 0.439 also gives 43 and is
        // skipped, while 0.44 posts 44%.
        int tempDownloadCount = (int) (progress * 100);
        if (tempDownloadCount != downloadNum) {
            Logs.i("downloadNum:" + downloadNum);
            downloadNum = tempDownloadCount;
            Intent resultIntent = new Intent();
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            // While the download runs, the title switches to the short ticker string, and
            // setProgress(100, n, false) draws a determinate bar at n percent.
            Notification notification = mBuilder
                    .setContentTitle(getString(R.string.download_notification_little_title))
                    .setContentText(downloadNum + "%")
                    .setProgress(100, downloadNum, false)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .build();
            mNotificationManager.notify(mNotificationId, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.i("onDestroy...");
        // Removes whichever notification is current, including the completion or error one, once
        // the service ends.
        mNotificationManager.cancel(mNotificationId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    /**
     * Lets a bound client in the same process reach the service instance; getService is
     * package-private.
     */
    public class LocalBinder extends Binder {
        CustomDownloadService getService() {
            return CustomDownloadService.this;
        }
    }
}
