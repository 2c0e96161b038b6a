/*
 * Exercises work that runs with no screen open: the storage monitor's warnings, the free scan
 * started by charging, and the leftover cleanup offered when an app is removed. Each test starts
 * the application afresh, and the server rule collects what the app uploads in its records
 * directory. Services are created with Robolectric.buildService and their background results are
 * polled with AppStart.waitFor. An uninstall is simulated by removing the package from the shadow
 * package manager and then broadcasting PACKAGE_REMOVED. The garbage path database is filled on
 * first start, so tests that depend on it wait for it first.
 */
package com.renvevia.kingscleanmaster;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.freescan.LoadDataManager;
import com.renvevia.kingscleanmaster.provider.GarbagePathDb;
import com.renvevia.kingscleanmaster.service.FreeScanService;
import com.renvevia.kingscleanmaster.service.StorageMonitorService;
import com.renvevia.kingscleanmaster.view.NoticeUninstallDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs with no screen: storage monitor, free scan with the engine, leftovers on uninstall. */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundTest {
    /**
     * Public so JUnit can start and stop it around each test; records/mark.jsonl receives the free
     * scan's upload.
     */
    @Rule
    public StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void start() throws Exception {
        app = AppStart.startApplication();
    }

    /**
     * Resolves a path on external storage. The folders the tests check are expected to be there
     * already, since the only file written here is notesdata/cache.tmp.
     */
    private static File card(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void monitorWarnsOfFullStorageAndRamAtMostOnceAndNotWhenTurnedOff() {
        // Both warnings are switched on with thresholds of 80 percent.
        PreferencesData.setRomOverLimit(app, true);
        PreferencesData.setRomOverNum(app, 80);
        PreferencesData.setRawOverLimit(app, true);
        PreferencesData.setRawOverNum(app, 80);
        // Registers total, free and available block counts for external storage. The test relies
        // on these counting as over the 80 percent limit, because it expects a warning.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) AppStart.STORAGE_BLOCKS, 256 * 1024, 256 * 1024);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = com.renvevia.kingscleanmaster.data.MemoryStatus.getTotalRam();
        // Available RAM is a twentieth of the total, so 95 percent is in use, which is above the
        // 80 percent threshold.
        memory.availMem = memory.totalMem / 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        Robolectric.buildService(StorageMonitorService.class).create();
        AppStart.idle();
        // The two warnings appear as one NoticeUninstallDialog and one notification.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeUninstallDialog);
        assertEquals(1, shadowOf(nm).size());

        // Checked again soon after: neither warns again.
        ShadowDialog.getLatestDialog().dismiss();
        nm.cancelAll();
        // After the reset the latest dialog is null unless the next run shows a new one.
        ShadowDialog.reset();
        // A second run soon after must stay silent, so the first run's recorded show times hold
        // the warnings back.
        Robolectric.buildService(StorageMonitorService.class).create();
        AppStart.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(nm).size());

        // Turned off, neither warns even when due.
        PreferencesData.setRomOverLimit(app, false);
        PreferencesData.setRawOverLimit(app, false);
        // The last-shown times are reset to 0 so both warnings are due again, which leaves the off
        // switches as the only reason for the silence.
        PreferencesData.setLastShowRomOverTime(app, 0);
        PreferencesData.setLastShowRamOverTime(app, 0);
        Robolectric.buildService(StorageMonitorService.class).create();
        AppStart.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void freeScanWhileChargingAttributesFoldersAndUploadsThem() throws Exception {
        // Power-connected must schedule an alarm whose PendingIntent starts FreeScanService. The
        // loop finds it by component class name and keeps the last match.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppStart.idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm scan = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && FreeScanService.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                scan = alarm;
            }
        }
        assertTrue(scan != null);

        // The alarm fires while the phone is locked and charging at 80 %.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
        // Creating the service with the alarm's saved intent stands for the alarm firing. A
        // last-finish time above 0 marks the scan as done.
        Robolectric.buildService(FreeScanService.class, shadowOf(scan.operation).getSavedIntent()).create();
        assertTrue(AppStart.waitFor(() -> PreferencesData.getLastFinishFreescanTime(app) > 0));
        // What it found is stored for the junk screen, which then need not scan again.
        assertTrue(LoadDataManager.isDataValidate(LoadDataManager.FSKEY_LARGEFILEGARGE));
        assertTrue(LoadDataManager.isDataValidate(LoadDataManager.FSKEY_VESTFIlE));
        // Notes is absent after first start (see the next test), so its presence here shows that
        // the scan itself added folders attributed to apps.
        assertTrue(GarbagePathDb.getInstance(app).getAppsPname().containsKey("org.example.notes"));
        assertTrue(AppStart.waitFor(() -> new File(server.records, "mark.jsonl").exists()));
        // The uploaded record names the notesdata folder.
        assertTrue(new String(Files.readAllBytes(new File(server.records, "mark.jsonl").toPath())).contains("notesdata"));

        // Disconnecting power must cancel the alarm, so no scheduled alarm may still target
        // FreeScanService.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        AppStart.idle();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertFalse(alarm.operation != null && FreeScanService.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
        }
    }

    @Test
    public void firstStartWritesTheAppsTheRulesKnowIntoThePathDatabase() throws Exception {
        // First start alone fills the database from the rules: Racing and Music are present, Notes
        // is not.
        assertTrue(AppStart.waitFor(() -> GarbagePathDb.getInstance(app).getAppsPname().containsKey("org.example.racing")));
        assertTrue(GarbagePathDb.getInstance(app).getAppsPname().containsKey("org.example.music"));
        assertFalse(GarbagePathDb.getInstance(app).getAppsPname().containsKey("org.example.notes"));
    }

    private void uninstall(String pkg) {
        // The package is removed first so the app sees it gone when the broadcast arrives. Idling
        // then runs the receiver and shows any prompt.
        shadowOf(app.getPackageManager()).removePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        AppStart.idle();
    }

    @Test
    public void leftoversKeepTheExtensionsTheirRulesKeepAndPathsAnotherAppShares() throws Exception {
        AppStart.waitFor(() -> GarbagePathDb.getInstance(app).getAppsPname().containsKey("org.example.racing"));
        GarbagePathDb db = GarbagePathDb.getInstance(app);
        // notesdata, whose .txt files are kept, is shared by Notes and an app whose rules are
        // then deleted; Notes' rules also name a path that has no row.
        String notesData = card("notesdata").getPath();
        // The same row is inserted twice, so cleanup must cope with a duplicate path; "txt" is the
        // extension kept there.
        db.insertPathItem(notesData, notesData.hashCode(), "txt", 0, "Notes data", null);
        db.insertPathItem(notesData, notesData.hashCode(), "txt", 0, "Notes data", null);
        // Both apps refer to the notesdata row by its hash. Notes also lists 12345, an id with no
        // row, separated by a comma.
        db.insertApp("org.example.old", "Old", String.valueOf(notesData.hashCode()), 0);
        db.insertApp("org.example.notes", "Notes", "12345," + notesData.hashCode(), 0);
        // Deleting Old's rules leaves the shared path owned by Notes alone. Deleting an unknown
        // package that was never inserted must do no harm.
        db.deleteApp("org.example.old");
        db.deleteApp("org.example.unknown");
        Files.write(card("notesdata/cache.tmp").toPath(), new byte[1024]);
        uninstall("org.example.notes");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppStart.waitFor(() -> !card("notesdata/cache.tmp").exists()));
        // Confirming deletes cache.tmp but keeps draft.txt because of the kept txt extension.
        assertTrue(card("notesdata/draft.txt").exists());
    }

    @Test
    public void uninstallOffersToDeleteTheLeftoversUnlessTurnedOff() throws Exception {
        // The result is not asserted; the wait only gives the database time to learn Racing's
        // leftovers before the uninstall.
        AppStart.waitFor(() -> GarbagePathDb.getInstance(app).getAppsPname().containsKey("org.example.racing"));
        uninstall("org.example.racing");
        NoticeUninstallDialog prompt = (NoticeUninstallDialog) ShadowDialog.getLatestDialog();
        // The prompt's text starts with the removed app's label.
        assertTrue(((TextView) prompt.findViewById(R.id.tv_new_ver_tip)).getText().toString().startsWith("Racing"));
        prompt.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppStart.waitFor(() -> !card("racing/cache/level1.tmp").exists()));

        // The reset lets the null check see only dialogs raised by Music's uninstall.
        ShadowDialog.reset();
        PreferencesData.setNoticeUninstallGarbage(app, false);
        uninstall("org.example.music");
        assertNull(ShadowDialog.getLatestDialog());
        // With the prompt turned off, no dialog appears and Music's leftover stays on the card.
        assertTrue(card("musicbox/cache/song.part").exists());
    }
}
