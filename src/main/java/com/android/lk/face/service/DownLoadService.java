/*
 * Started service that hands an APK download to the system DownloadManager and installs the file
 * when the manager broadcasts completion. onCreate gets the manager and registers CompleteReceiver
 * for ACTION_DOWNLOAD_COMPLETE. onStartCommand reads the URL extra and enqueues a request, storing
 * its id in the static downloadId. The receiver compares each finished id with downloadId, reads
 * the status through getStatusById and getInt, and opens the installer on success; it stops the
 * service after any completion broadcast, and onDestroy unregisters the receiver.
 */
package com.android.lk.face.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.lk.face.R;
import com.android.lk.face.utils.CustomUtil;

import java.io.File;

public class DownLoadService extends Service {

    public static final String APK_URL = "com.android.apk.url";
    public static final String DOWNLOAD_FILE_NAME = "faceapp.apk";
    public static final String DOWNLOAD_FOLDER_NAME = "faceCache";
    public static final String ACTION = "com.android.wz.face.service.DownLoadService";


    private static final String TAG = "DownLoadService";

    /**
     * Static, so the last enqueued id is visible beyond the instance; each new enqueue overwrites
     * it, so only the latest download can lead to an install.
     */
    public static long downloadId = 0;
    public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";

    private DownloadManager downloadManager;
    private CompleteReceiver completeReceiver;
    private IBinder binder = new LocalBinder();

    private String url;

    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
            return false;
        }

        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    /**
     * Opens the system uninstall screen for this app's own package; NEW_TASK is added because the
     * context need not be an Activity.
     */
    public static void uninstall(Context context) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public DownLoadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate...");
        // One receiver is registered for the service's whole lifetime and serves every download it
        // enqueues; onDestroy unregisters it.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        completeReceiver = new CompleteReceiver();
        registerReceiver(completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart...");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        Log.i(TAG, "onDestroy...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand...startId:" + startId);

        Log.i(TAG, "intent:" + intent);
        if (intent != null) {
            url = intent.getStringExtra(APK_URL);
            downLoad();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected void downLoad() {
        File downLoadFolder = new File(CustomUtil.getExternalSdCardPath() + "/faceCache");
        if (!downLoadFolder.exists() || !downLoadFolder.isDirectory()) {
            downLoadFolder.mkdirs();
        }

        File downLoadFile = new File(downLoadFolder.getAbsolutePath() + "/faceapp.apk");
        if (downLoadFile.exists() && downLoadFile.isFile()) {
            downLoadFile.delete();
        }

        // The destination is faceCache/faceapp.apk in the public external storage root, the same
        // path the receiver rebuilds from Environment.getExternalStorageDirectory before
        // installing.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
        request.setTitle(getString(R.string.download_notification_title));
        request.setDescription(getString(R.string.download_description));
        // The system notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");

        // enqueue returns at once; the system service performs the transfer and reports completion
        // by broadcast.
        downloadId = downloadManager.enqueue(request);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast is shown for every completion broadcast, before the id check.
            Toast.makeText(context, R.string.download_complete, Toast.LENGTH_SHORT).show();
            //判断是否下载完成的广播
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Broadcasts for downloads enqueued elsewhere skip the install, though the toast above
            // and stopSelf below still run.
            if (completeDownloadId == downloadId) {

                int status = getStatusById(completeDownloadId);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    //安装应用逻辑
                    String apkFilePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                            .append(File.separator).append(DOWNLOAD_FOLDER_NAME)
                            .append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
                    install(context, apkFilePath);
                }
            }
            // Runs for every completion broadcast, whether or not its id matched.
            stopSelf();

        }
    }

    public class LocalBinder extends Binder {
        DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * Returns DownloadManager's status constant for the id, or -1 when no row is found.
     */
    public int getStatusById(long downloadApkId) {
        return getInt(downloadApkId, DownloadManager.COLUMN_STATUS);

    }

    /**
     * Filters by id and reads the first row; the finally block closes the cursor on every path,
     * including the early return, and -1 results when the query gives no cursor or no rows.
     */
    private int getInt(long downloadId, String column) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;

    }
}
