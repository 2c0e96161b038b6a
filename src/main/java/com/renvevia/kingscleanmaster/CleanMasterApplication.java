/*
 * Application startup: onCreate runs the app-wide setup steps in sequence. It then compares the
 * version code stored in VersionCode.txt under the update path with the installed one. When the
 * installed code is higher, it posts a notification that opens MainActivity. It also removes the
 * version file, the downloaded update packages and their directory. Crash recording is started on
 * a separate thread, and the application context is published in a static field for other code to
 * use.
 */
package com.renvevia.kingscleanmaster;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvevia.kingscleanmaster.activities.MainActivity;
import com.renvevia.kingscleanmaster.common.FileOption;
import com.renvevia.kingscleanmaster.data.UploadData;
import com.renvevia.kingscleanmaster.net.SdcardFileUtil;
import com.renvevia.kingscleanmaster.net.appupdate.AppUpdateService;
import com.renvevia.kingscleanmaster.optimize.CheckSdcardBelong;
import com.renvevia.kingscleanmaster.service.StorageMonitorService;
import com.renvevia.kingscleanmaster.util.KingsErrorRecord;
import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsOptimizeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CleanMasterApplication extends Application {
    /**
     * Static handle to the application context. onCreate assigns it only after the earlier setup
     * calls, so anything those calls run that reads it still sees null.
     */
    public static Context mCommanContext = null;
    /**
     * Fixed id, so posting the upgrade notification again replaces the earlier one instead of
     * adding a second.
     */
    public static final int OPEN_APP_NOTIFICATION_ID = 123581;

    @Override
    public void onCreate() {
        KgLog.i("ydy", "CleanmasterApplication onCreate");
        super.onCreate();
        FileOption.init(this);

        // 程序第一次打开先激活注册
        UploadData.firstRegister(getApplicationContext());
        KingsOptimizeManager.getOptimizeManager(getApplicationContext()).init();
        // 启动后台监控sdcrad满当前程序占用情况
        startService(new Intent(this, StorageMonitorService.class));
        CheckSdcardBelong.getInstance(getApplicationContext()).firstWriteAppsToDb();
        checkRootUpdate();
        mCommanContext = getApplicationContext();
        initErrorCollec();
    }

    /**
     * 崩溃收集
     */
    public void initErrorCollec() {
        // Error recording starts on its own thread so onCreate returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KingsErrorRecord.start(getApplicationContext());
            }
        }).start();

    }

    /**
     * A stored code of -1 means no VersionCode.txt or an unreadable one, and nothing happens.
     * Otherwise, for example with stored 12 and installed 13, the notification is shown and the
     * version file and update packages are removed. An equal or lower installed code leaves the
     * files in place. Because the file is deleted, later launches read -1 and skip this step.
     */
    private void checkRootUpdate() {
        int oldVersionCode = getOldVersionCode();
        KgLog.i("version", "CleanmasterApplication checkRootUpdate ----------------- oldVersionCode: " + oldVersionCode);
        if (oldVersionCode != -1) {
            int currentVersionCode = getCurrentVersionCode();
            KgLog.i("version", "CleanmasterApplication checkRootUpdate ----------------- currentVersionCode: "
                    + currentVersionCode);
            if (currentVersionCode > oldVersionCode) {
                showOpenApplicationNotification();
                deleteVersionCode();
                deleteRootUpdateFile();
            }
        }
    }

    /**
     * Both package files are deleted before their directory because File.delete removes a
     * directory only when it is empty. If anything else remains inside, the directory stays.
     */
    private void deleteRootUpdateFile() {
        File file = new File(SdcardFileUtil.getUpdateAppPath() + "/" +
                AppUpdateService.APK_NAME);

        if (file != null && file.exists()) {
            file.delete();
        }

        File rootApk = new File(SdcardFileUtil.getUpdateAppPath() + "/" +
                "renveVia.apk");

        if (rootApk != null && rootApk.exists()) {
            rootApk.delete();
        }

        File rootDir = new File(SdcardFileUtil.getUpdateAppPath());

        if (rootDir != null && rootDir.exists()) {
            rootDir.delete();
        }
    }

    private void showOpenApplicationNotification() {
        KgLog.i("version", "CleanmasterApplication -----showOpenApplicationNotification-------------");
        NotificationManager nm;
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // DEFAULT_ALL asks for the default sound, vibration and lights, and FLAG_AUTO_CANCEL
        // removes the notification once it is tapped.
        Notification n = new Notification(R.drawable.notify_icon,
                getString(R.string.app_name), System.currentTimeMillis());
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_ALL;
        final CharSequence contentTitle = getString(R.string.app_name);
        final CharSequence contentText = getString(R.string.dialog_install_successful);
        final Intent toMainPager = new Intent(this, MainActivity.class);
        // The intent is launched through a PendingIntent from outside any activity, so
        // MainActivity has to start in a new task.
        toMainPager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent contentItent = PendingIntent.getActivity(this, 0,
                toMainPager, 0);
        n.setLatestEventInfo(this, contentTitle, contentText, contentItent);
        nm.notify(OPEN_APP_NOTIFICATION_ID, n);
    }

    private void deleteVersionCode() {
        String downloadDir = SdcardFileUtil.getUpdatePath();
        String fileName = "VersionCode.txt";
        File file = new File(downloadDir + File.separator + fileName);
        KgLog.i("version", "CleanmasterApplication ---deleteVersionCode-------------file: " + file.getAbsolutePath());
        if (file != null && file.exists()) {
            KgLog.i("version", "CleanmasterApplication ---deleteVersionCode-------------file ----------exists");
            file.delete();
        }
    }

    /**
     * @return -1 获取失败。否则返回versionCode
     */
    private int getCurrentVersionCode() {
        // -1 is returned when the package lookup fails. checkRootUpdate then sees an installed
        // code no higher than any stored code of 0 or more, so no cleanup runs.
        int versionCode = -1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return -1表示"VersionCode.txt"不存在或读取失败，否则返回其中记录的versionCode
     */
    private int getOldVersionCode() {
        // Same path and file name as deleteVersionCode, so the file read here is the one removed
        // after an upgrade.
        String downloadDir = SdcardFileUtil.getUpdatePath();
        String fileName = "VersionCode.txt";
        File file = new File(downloadDir + File.separator + fileName);
        int versionCode = -1;
        KgLog.i("version", "CleanmasterApplication ---getOldVersionCode-------------downloadDir: " + downloadDir);
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The whole file is read into one buffer sized to its length. Its text, without
                // surrounding blanks, is parsed as a decimal number, for example "12\n" gives 12;
                // any other text leaves -1.
                byte[] buffer = new byte[(int) file.length()];
                int count = fis.read(buffer);
                if (count != -1) {
                    String code = new String(buffer);
                    versionCode = Integer.parseInt(code.trim());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every outcome, including a parse failure after a
                // successful read.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return versionCode;
    }

}
