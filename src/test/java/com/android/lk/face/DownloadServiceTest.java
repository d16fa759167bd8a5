/*
 * Drives DownLoadService through a full download under Robolectric. An intent with the service's
 * action and the APK URL starts it, and the test checks the download request it enqueued. It then
 * plays the download manager's part: it writes the file, marks the request successful and
 * broadcasts completion. The service must answer with a view intent for the saved package, a
 * toast, and stopping itself.
 */
package com.android.lk.face;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.lk.face.service.DownLoadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadServiceTest extends ScreenCase {

    @Test
    public void downloadIsEnqueuedAndItsCompletionInstalls() throws Exception {
        String url = "https://lk.portal.example:8081/v/download/faceapp-1.0.2.apk";
        Intent intent = new Intent(DownLoadService.ACTION).setPackage(app.getPackageName())
                .putExtra(DownLoadService.APK_URL, url);
        assertEquals(DownLoadService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Robolectric's DownloadManager takes only the standard public folders, the rule for apps
        // targeting SDK 29+; this app targets 25, for which any folder is taken: so is faceCache here
        String[] standard = ReflectionHelpers.getStaticField(Environment.class, "STANDARD_DIRECTORIES");
        // Only the first entry is swapped, and the finally block puts it back even if building the
        // service throws, so the shared static array is left as it was.
        String kept = standard[0];
        standard[0] = DownLoadService.DOWNLOAD_FOLDER_NAME;
        DownLoadService service;
        try {
            // The service is built and started inside the swap, so the folder it asks for is one
            // the shadow accepts.
            service = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1).get();
        } finally {
            standard[0] = kept;
        }

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the service's static downloadId, and the completion
        // broadcast below must carry the same id.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(DownLoadService.downloadId));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/faceCache/faceapp.apk"));
        assertEquals("application/vnd.android.package-archive", request.getMimeType());

        // the download manager has written the file and reports the download complete
        File apk = new File(Environment.getExternalStorageDirectory(), "faceCache/faceapp.apk");
        // The file has to exist at the path the request named.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        // The status is set before the broadcast, so it is already in place whenever the service
        // reads the request.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownLoadService.downloadId));
        idle();

        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point at the very file written above, as a file URI of its
        // absolute path.
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
