// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Downloads a newer APK of the app with the system's download manager and, when it is complete, opens
 * the package installer on it.
 */
public class ApkUpdater {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Activity activity;
    private final int versionCode;
    private final long fileSize;
    private final String url;

    public ApkUpdater(Activity activity, int versionCode, long fileSize, String url) {
        this.activity = activity;
        this.versionCode = versionCode;
        this.fileSize = fileSize;
        this.url = url;
    }

    /**
     * Starts the download.
     *
     * @throws Exception when the address is missing or the download folder lacks the room for the file
     */
    public void startUpdate() throws Exception {
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("no download address for version " + versionCode);
        }
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            throw new IllegalStateException("no download folder");
        }
        if (fileSize > 0 && folder.getUsableSpace() < fileSize) {
            throw new IllegalStateException("not enough room for " + fileSize + " bytes in " + folder);
        }
        String fileName = AppUtils.getAppName(activity) + "_" + versionCode + ".apk";
        File target = new File(folder, fileName);
        if (target.exists()) {
            target.delete();
        }

        final Context appContext = activity.getApplicationContext();
        final DownloadManager downloads = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
        request.setTitle(fileName);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        final long downloadId = downloads.enqueue(request);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                appContext.unregisterReceiver(this);
                Uri apk = downloads.getUriForDownloadedFile(downloadId);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, APK_MIME_TYPE);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    appContext.startActivity(install);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(onComplete, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(onComplete, filter);
        }
    }
}
