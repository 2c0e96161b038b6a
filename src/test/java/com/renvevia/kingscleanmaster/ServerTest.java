/*
 * Runs the app's server jobs against the StandInServer rule, which gives each test its own data
 * folder to serve from and records folder to write to. A test places the files the server should
 * hand out, starts the app or sends the broadcast that triggers a job, and then checks which
 * requests arrived and what they carried. Requests are named by their qt value, and each is
 * recorded as a file named after it with ".jsonl". Some jobs start AppUpdateService, whose intent
 * the test picks up and runs itself.
 */
package com.renvevia.kingscleanmaster;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvanex.sdks.data.KingsTaskInfoDb;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.data.UploadData;
import com.renvevia.kingscleanmaster.net.SdcardFileUtil;
import com.renvevia.kingscleanmaster.net.appupdate.AppUpdateService;
import com.renvevia.kingscleanmaster.util.KingsErrorRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the server, run against the stand-in on the proxy port. */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerTest {
    /**
     * A new server for each test, so what one test records or serves does not reach the next.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private String recorded(String qt) throws Exception {
        return server.recorded(qt);
    }

    private boolean arrived(String qt) throws Exception {
        return server.arrived(qt);
    }

    @Test
    public void firstStartRegistersTheDeviceAndSetsTheAlarms() throws Exception {
        Application app = AppStart.startApplication();
        assertTrue(arrived("base"));
        // Registration sends the app's version code, 12, the same value the update test later
        // finds written to disk.
        assertTrue(recorded("base").contains("\"vcode\":\"12\""));
        assertTrue(AppStart.waitFor(() -> PreferencesData.isFirstRegister(app)));
        // Both alarms are in place once the first start is done.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void wifiConnectionSendsTheDueUploads() throws Exception {
        Application app = AppStart.startApplication();
        arrived("base");
        PreferencesData.setLanucherTimers(app, System.currentTimeMillis());
        // A last-upload time of 1 ms after the epoch puts each upload far in the past, so each one
        // is due.
        PreferencesData.setLastUploadLauncherTimes(app, 1);
        PreferencesData.setLastUploadUserHabit(app, 1);
        PreferencesData.setLastCheckUpdateTime(app, 1);
        com.renvevia.kingscleanmaster.data.UserCountHabit.setUserCount(app, "page_gb");
        // A text in the same file does not stop the counts from being sent.
        com.renvevia.kingscleanmaster.data.UserCountHabit.setString(app, "channel", "store");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(arrived("userdata"));
        assertTrue(arrived("active"));
        assertTrue(arrived("update"));
        assertTrue(recorded("active").contains("page_gb"));
        // The task lists were just checked at registration, so that request waits its turn.
        assertFalse(new File(server.records, "bwlist.jsonl").exists());

        // A phone without Wi-Fi: a connectivity change sends nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The record is deleted so that only a new request could bring it back.
        new File(server.records, "active.jsonl").delete();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle();
        assertFalse(new File(server.records, "active.jsonl").exists());
    }

    @Test
    public void newerTaskListIsDownloadedIntoTheTaskLists() throws Exception {
        // Version 3 of the task lists, with Notes white and a game black, is placed on the server
        // before the app starts.
        Files.write(new File(server.data, "tasklist.json").toPath(),
                "{\"version\":\"3\",\"white\":[\"org.example.notes\"],\"black\":[\"org.example.game\"]}".getBytes());
        Application app = AppStart.startApplication();
        UploadData.updateBlackWhiteList(app, false);
        // Checking the lists only starts AppUpdateService; the test picks up that intent and runs
        // the download itself.
        Intent download = AppStart.startedService(app, AppUpdateService.class);
        Robolectric.buildService(AppUpdateService.class, download).create().startCommand(0, 1);
        KingsTaskInfoDb lists = KingsTaskInfoDb.getInstance(app);
        assertTrue(AppStart.waitFor(() -> "3".equals(lists.getVersion())));
        assertTrue(lists.getWhiteList().containsKey("org.example.notes"));
        assertTrue(lists.getBlackList().containsKey("org.example.game"));
        // Asked again with version 3, the server has nothing newer.
        UploadData.updateBlackWhiteList(app, false);
        // The version is written with backslash-escaped quotes, so the recorded request carries it
        // inside a string.
        assertTrue(AppStart.waitFor(() -> recorded("bwlist").contains("\\\"db_version\\\":\\\"3\\\"")));
    }

    @Test
    public void updateAlarmDownloadsTheNewApkAndOffersTheInstall() throws Exception {
        // 20000 zero bytes of APK; only the length is checked.
        Files.write(new File(server.data, "update.apk").toPath(), new byte[20000]);
        Files.write(new File(server.data, "update.properties").toPath(), "versionCode=13\nversionName=1.3.0\ndetail=new\n".getBytes());
        Application app = AppStart.startApplication();
        // This is the broadcast the update alarm sends.
        app.sendBroadcast(new Intent("com.renvevia.kingscleanmaster.appupdate"));
        Intent offer = AppStart.startedService(app, AppUpdateService.class);
        // The offer carries the size of the file found on the server.
        assertEquals(20000L, offer.getLongExtra("fileLength", 0));
        Robolectric.buildService(AppUpdateService.class, offer).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Tapping the offer starts the download.
        Intent download = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // A second start id, since this runs apart from the start that posted the offer.
        Robolectric.buildService(AppUpdateService.class, download).create().startCommand(0, 2);
        File apk = new File(SdcardFileUtil.getUpdateAppPath(), AppUpdateService.APK_NAME);
        File versionCode = new File(SdcardFileUtil.getUpdatePath(), "VersionCode.txt");
        // The marker file is written and the download flag is cleared when the download ends.
        assertTrue(AppStart.waitFor(() -> versionCode.exists() && !AppUpdateService.isDownloadingUpdateApk));
        assertEquals(20000L, apk.length());
        // The marker holds the version that did the download, 12.
        assertEquals("12", new String(Files.readAllBytes(versionCode.toPath())));
        assertNotNull(shadowOf(nm).getNotification(AppUpdateService.NOTIFICATION_ID).contentIntent);
        // The first start of the installed update, with the older version recorded, removes the APK.
        Files.write(versionCode.toPath(), "11".getBytes());
        // A start that finds 11, below the running 12, removes the downloaded APK.
        app.onCreate();
        assertFalse(apk.exists());
        // A marker ending in a line break reads the same; one that is no number is kept.
        Files.write(versionCode.toPath(), "11\n".getBytes());
        // "11\n" is read as 11, so this time the marker itself is removed.
        app.onCreate();
        assertFalse(versionCode.exists());
        Files.write(versionCode.toPath(), "none".getBytes());
        app.onCreate();
        // A marker that is not a number is left as it is.
        assertTrue(versionCode.exists());
    }

    @Test
    public void uncaughtErrorIsRecordedAndUploaded() throws Exception {
        Application app = AppStart.startApplication();
        assertTrue(AppStart.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof KingsErrorRecord));
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("scan went wrong");
        });
        // The thread is never started; clearing its own handler leaves the default handler as the
        // one to use for it.
        crashing.setUncaughtExceptionHandler(null);
        Thread.UncaughtExceptionHandler recorder = Thread.getDefaultUncaughtExceptionHandler();
        // The recorder is called directly, so the test process does not crash.
        recorder.uncaughtException(crashing, new IllegalStateException("scan went wrong"));
        assertTrue(KingsErrorRecord.getInfoLogFile().exists());
        UploadData.uploadErrorLog(app);
        assertTrue(arrived("log"));
        assertTrue(recorded("log").contains("scan went wrong"));
        // The log file is deleted once it has been uploaded.
        assertTrue(AppStart.waitFor(() -> !KingsErrorRecord.getInfoLogFile().exists()));
    }
}
