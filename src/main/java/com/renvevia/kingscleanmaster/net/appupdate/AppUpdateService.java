/*
 * Runs the download job the intent asks for, chosen by its "url" and "type" extras. A task-list
 * file is fetched on a new thread, parsed into KingsTaskInfoDb and then deleted. An APK is either
 * announced in a notification, whose tap sends the same intent again with downloadNow set, or
 * fetched on a new thread into the update folder. All notifications share NOTIFICATION_ID, so each
 * replaces the one before: the progress bar gives way to the install prompt, or is cancelled on
 * failure. Each start stops itself by its own startId once its work ends.
 */
package com.renvevia.kingscleanmaster.net.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.belvanex.sdks.optimize.KgLog;
import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.net.Constants;
import com.renvevia.kingscleanmaster.net.SdcardFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads what the server offers: the task-list file (type tf.dat), which goes into the task
 * lists, or a new APK (type update.apk). An APK is downloaded at once (downloadNow) or first
 * offered in a notification that starts the download; its progress can show in a notification,
 * and once it is whole the install is offered in a notification (or started, installNow).
 * VersionCode.txt records the version that was running, so the next start after the update
 * knows it happened (CleanMasterApplication.checkRootUpdate).
 */
public class AppUpdateService extends Service {
    private static final String TAG = "AppUpdateService";
    public static final String APK_NAME = "end.apk";
    public static final int NOTIFICATION_ID = 123582;
    /**
     * Shared by all starts so that only one APK download runs at a time. It is set before the
     * worker thread starts and cleared in that thread's finally block.
     */
    public static volatile boolean isDownloadingUpdateApk = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Without a url there is nothing to fetch, so this start ends at once.
        if (intent == null || intent.getStringExtra("url") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        String type = intent.getStringExtra("type");
        if (Constants.TF_TYPE.equals(type)) {
            new Thread() {
                public void run() {
                    updateTaskLists(url);
                    stopSelf(startId);
                }
            }.start();
        } else if (!intent.getBooleanExtra("downloadNow", false)) {
            offerDownload(intent);
            stopSelf(startId);
        } else if (isDownloadingUpdateApk) {
            stopSelf(startId);
        } else {
            isDownloadingUpdateApk = true;
            new Thread() {
                public void run() {
                    try {
                        downloadApk(intent);
                    } finally {
                        isDownloadingUpdateApk = false;
                        stopSelf(startId);
                    }
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    private void updateTaskLists(String url) {
        File file = new File(SdcardFileUtil.getUpdatePath(), Constants.TF_TYPE);
        // The task list gets no size check: an expectedLength of 0 accepts whatever length
        // arrives.
        if (download(url, file, 0, false)) {
            try {
                KingsTaskInfoDb.getInstance(this).updateFromServer(new String(SdcardFileUtil.readFile(file), "UTF-8"));
            } catch (Exception e) {
                KgLog.e(TAG, "bad task-list file: " + e);
            }
        }
        // The file is deleted whether the download and the parse failed or succeeded.
        file.delete();
    }

    /** The new version is only announced; tapping the notification starts the download. */
    private void offerDownload(Intent intent) {
        // The copy keeps every extra of the original intent, such as fileLength and installNow, so
        // the later download runs with the same settings.
        Intent download = new Intent(intent).setClass(this, AppUpdateService.class).putExtra("downloadNow", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer offer replaces the extras of an
        // earlier pending one.
        PendingIntent pending = PendingIntent.getService(this, 0, download, PendingIntent.FLAG_UPDATE_CURRENT);
        notify(getString(R.string.dialog_update_title), getString(R.string.dialog_update_tip1), pending, 0, false);
    }

    private void downloadApk(Intent intent) {
        File apk = new File(SdcardFileUtil.getUpdateAppPath(), APK_NAME);
        // 0 when no length was supplied; download then uses the Content-Length for progress and
        // skips the size check.
        long fileLength = intent.getLongExtra("fileLength", 0);
        boolean showProgress = intent.getBooleanExtra("showDownloadingNotification", false);
        if (!download(intent.getStringExtra("url"), apk, fileLength, showProgress)) {
            apk.delete();
            cancelNotification();
            return;
        }
        // Written before the install starts, so the file holds the version that is still running,
        // which the next launch compares against.
        writeVersionCode();
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getBooleanExtra("installNow", false)) {
            cancelNotification();
            startActivity(install);
        } else if (intent.getBooleanExtra("showInstallNotification", false) || showProgress) {
            notify(getString(R.string.already_download), getString(R.string.click_to_install),
                    PendingIntent.getActivity(this, 0, install, 0), 100, false);
        }
    }

    private boolean download(String url, File target, long expectedLength, boolean showProgress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Example: an expectedLength of 2,000,000 with 500,000 bytes read gives 25%. When
            // neither size is known (content length -1), the percent stays 0.
            long total = expectedLength > 0 ? expectedLength : connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // A notification is posted only when the whole percent changes, so there are at
                // most about 101 updates however small each read is.
                if (showProgress && percent != lastPercent) {
                    lastPercent = percent;
                    notify(getString(R.string.update_toast_downloading_update_apk_tip), percent + "%", null, percent, true);
                }
            }
            out.close();
            in.close();
            // With a known expected length, the file is accepted only if exactly that many bytes
            // arrived; a shorter stream counts as a cut-off download.
            return expectedLength <= 0 || done == expectedLength;
        } catch (Exception e) {
            KgLog.e(TAG, "download of " + url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void writeVersionCode() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            OutputStream out = new FileOutputStream(new File(SdcardFileUtil.getUpdatePath(), "VersionCode.txt"));
            out.write(String.valueOf(versionCode).getBytes());
            out.close();
        } catch (Exception e) {
            KgLog.e(TAG, "cannot record the version code: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    private void notify(String title, String text, PendingIntent pending, int progress, boolean ongoing) {
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(title).setContentText(text).setOngoing(ongoing).setAutoCancel(!ongoing);
        // Ongoing notifications carry the progress bar and cannot be swiped away; the others clear
        // themselves when tapped.
        if (ongoing) {
            builder.setProgress(100, progress, false);
        }
        if (pending != null) {
            builder.setContentIntent(pending);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
